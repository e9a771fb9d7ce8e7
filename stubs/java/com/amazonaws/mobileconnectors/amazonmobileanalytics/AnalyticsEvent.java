// Stand-in for Amazon Mobile Analytics (aws-android-sdk-mobileanalytics): an event type with
// string attributes and number metrics. toString() gives e.g.
// "ItemView attributes={Name=Blink Dagger} metrics={}" (keys sorted), used in the log.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.Map;
import java.util.TreeMap;

public class AnalyticsEvent {

    private final String eventType;
    private final Map<String, String> attributes = new TreeMap<String, String>();
    private final Map<String, Double> metrics = new TreeMap<String, Double>();

    AnalyticsEvent(String eventType) {
        this.eventType = eventType;
    }

    /**
     * Sets an attribute; a later value for the same name replaces the earlier one.
     */
    public synchronized AnalyticsEvent withAttribute(String name, String value) {
        attributes.put(name, value);
        return this;
    }

    /**
     * Sets a metric; a later value for the same name replaces the earlier one.
     */
    public synchronized AnalyticsEvent withMetric(String name, Double value) {
        metrics.put(name, value);
        return this;
    }

    @Override
    public synchronized String toString() {
        return eventType + " attributes=" + attributes + " metrics=" + metrics;
    }
}
