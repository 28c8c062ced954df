// Stand-in for the maker's event tracker: no analytics service here; events go to the log.
package com.quickcode.adsconfig;

import android.content.Context;
import android.util.Log;

public class EventTracker {

    private static final String TAG = "EventTracker";
    private static EventTracker instance;

    public static EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void logEvent(String event) {
        Log.i(TAG, event);
    }
}
