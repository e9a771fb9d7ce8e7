// Stand-in for Amazon Mobile Analytics (aws-android-sdk-mobileanalytics): thrown by
// MobileAnalyticsManager.getOrCreateInstance when it is given no context, app ID or pool ID.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }
}
