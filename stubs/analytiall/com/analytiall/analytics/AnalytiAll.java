// Stand-in for the AnalytiAll analytics SDK, an outside service: it keeps the app's id and the
// listener, logs what reaches it, and hands the game's events to the listener. Nothing is sent.
package com.analytiall.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Init stores the id that prefixes every log line, so lines logged earlier read null; events reach
 * a single static listener, which each setEventListener replaces, and are only logged until one is
 * set.
 */
public final class AnalytiAll {

    private static final String TAG = "AnalytiAll";

    private static String appId;

    private static EventListener eventListener;

    public static void init(Context context, String id) {
        appId = id;
        log("init");
    }

    public static void onActivityStart(Activity activity) {
        log("activity start " + activity.getLocalClassName());
    }

    public static void onActivityStop(Activity activity) {
        log("activity stop " + activity.getLocalClassName());
    }

    private static void log(String message) {
        Log.i(TAG, appId + ": " + message);
    }

    public static final class Event {

        public static void setEventListener(EventListener listener) {
            eventListener = listener;
        }

        public static void logEvent(String key) {
            log("event " + key);
            if (eventListener != null) eventListener.onLogEvent(key);
        }

        public static void logEvent(String key, Map<String, String> params) {
            log("event " + key + " " + params);
            if (eventListener != null) eventListener.onLogEvent(key, params);
        }

        public static void logTimedEvent(String key) {
            log("timed event " + key);
            if (eventListener != null) eventListener.logTimedEvent(key);
        }

        public static void endTimedEvent(String key) {
            log("end timed event " + key);
            if (eventListener != null) eventListener.onEndTimedEvent(key);
        }
    }
}
