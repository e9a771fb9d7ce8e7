// Stand-in for Amazon Mobile Analytics (aws-android-sdk-mobileanalytics): tracks whether the
// session is paused. A session starts running; each real change is recorded as a
// "_session.pause" or "_session.resume" event and logged, and a repeated call is only logged.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

public class SessionClient {

    private final EventClient eventClient;
    private boolean paused;

    SessionClient(EventClient eventClient) {
        this.eventClient = eventClient;
    }

    public synchronized void pauseSession() {
        if (paused) {
            Log.d(MobileAnalyticsManager.TAG, "Session already paused");
            return;
        }
        paused = true;
        eventClient.recordEvent(eventClient.createEvent("_session.pause"));
    }

    public synchronized void resumeSession() {
        if (!paused) {
            Log.d(MobileAnalyticsManager.TAG, "Session already running");
            return;
        }
        paused = false;
        eventClient.recordEvent(eventClient.createEvent("_session.resume"));
    }
}
