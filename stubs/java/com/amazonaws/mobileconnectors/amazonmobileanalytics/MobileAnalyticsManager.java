// Stand-in for Amazon Mobile Analytics (aws-android-sdk-mobileanalytics): one manager for the
// process, made by the first getOrCreateInstance call, holding a session client and an event
// client that keep their state in memory and log it; nothing is sent to a server.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;
import android.util.Log;

public class MobileAnalyticsManager {

    static final String TAG = "MobileAnalytics";

    private static MobileAnalyticsManager instance;

    private final EventClient eventClient;
    private final SessionClient sessionClient;

    private MobileAnalyticsManager(String appId) {
        eventClient = new EventClient();
        sessionClient = new SessionClient(eventClient);
        Log.d(TAG, "Started analytics for app " + appId);
    }

    /**
     * Returns the manager, making it on the first call. Later calls return the same manager
     * whatever their arguments.
     */
    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context,
            String appId, String identityPoolId) throws InitializationException {
        if (instance == null) {
            instance = new MobileAnalyticsManager(appId);
        }
        return instance;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    public EventClient getEventClient() {
        return eventClient;
    }
}
