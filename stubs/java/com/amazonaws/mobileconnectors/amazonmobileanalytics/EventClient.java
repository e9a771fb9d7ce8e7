// Stand-in for Amazon Mobile Analytics (aws-android-sdk-mobileanalytics): makes events, keeps
// every recorded one in a list (readable with getRecordedEvents) and logs it; submitEvents logs
// the events recorded since the previous submission and counts them as submitted.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventClient {

    private final List<AnalyticsEvent> recorded = new ArrayList<AnalyticsEvent>();
    /** How many events at the start of recorded have been submitted. */
    private int submitted;

    EventClient() {
    }

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        recorded.add(event);
        Log.d(MobileAnalyticsManager.TAG, "Recorded event " + event);
    }

    public synchronized void submitEvents() {
        int count = recorded.size() - submitted;
        for (AnalyticsEvent event : recorded.subList(submitted, recorded.size())) {
            Log.d(MobileAnalyticsManager.TAG, "Submitted event " + event);
        }
        submitted = recorded.size();
        Log.d(MobileAnalyticsManager.TAG, "Submitted " + count + " event(s)");
    }

    /**
     * A copy of every event recorded so far, oldest first, submitted or not.
     */
    public synchronized List<AnalyticsEvent> getRecordedEvents() {
        return new ArrayList<AnalyticsEvent>(recorded);
    }
}
