// Stand-in for Amazon Mobile Analytics (aws-android-sdk-mobileanalytics): records each session
// pause and resume as a "_session.pause" or "_session.resume" event.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class SessionClient {

    private final EventClient eventClient;

    SessionClient(EventClient eventClient) {
        this.eventClient = eventClient;
    }

    public void pauseSession() {
        eventClient.recordEvent(eventClient.createEvent("_session.pause"));
    }

    public void resumeSession() {
        eventClient.recordEvent(eventClient.createEvent("_session.resume"));
    }
}
