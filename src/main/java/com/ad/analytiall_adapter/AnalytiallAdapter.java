/*
 * Connects an analytics library to the host activity's lifecycle through the Wrapper base class.
 * onCreate reads the app's inner id from the builds config and refuses to continue without one. It
 * then initialises the library and registers a listener, and onStart and onStop pass the
 * activity's start and stop on to it. The id is kept in a static field, so all instances share it.
 */
package com.ad.analytiall_adapter;

import android.os.Bundle;
import android.util.Log;

import com.ad.wrapper.Wrapper;
import com.analytiall.analytics.AnalytiAll;
import com.analytiall.analytics.EventListener;
import com.ssd.ssdconfigsparser.BuildsParser;
import com.ssd.utils.Logger;
import com.ssd.utils.Strings;

import java.util.Map;

public class AnalytiallAdapter extends Wrapper {

    /**
     * Static, so it outlives any one instance: if a later onCreate's parser call throws, the value
     * from an earlier successful call is still used.
     */
    private static String innerId = "";

    public static final String TAG = "SSDLOG-AnalytiAll-Adapter";

    //LOG EVENTS
    public static final String CUSTOM_EVENT = "custom";
    public static final String START_SCENE_EVENT_NAME = "scene_start";
    public static final String LOOT_CONSUME_EVENT_NAME = "loot_consume";
    public static final String LOOT_APPEND_EVENT_NAME = "loot_append";
    public static final String GAME_OVER_EVENT_NAME = "game_over";
    public static final String APP_START_EVENT_NAME = "app_start";
    public static final String LEVEL_WIN_EVENT_NAME = "level_win";
    public static final String LEVEL_LOSE_EVENT_NAME = "level_lose";
    public static final String LEVEL_START_EVENT_NAME = "level_start";
    public static final String IN_APP_PURCHASE_COMPLETED_EVENT_NAME = "inapp_purchase_completed";
    public static final String IN_APP_PURCHASE_REFUNDED_EVENT_NAME = "inapp_purchase_refunded";
    public static final String IN_APP_PURCHASE_FAILED_EVENT_NAME = "inapp_purchase_failed";
    public static final String IN_APP_PURCHASE_CANCELED_EVENT_NAME = "inapp_purchase_cancelled";
    public static final String IN_APP_PURCHASE_RESTORED_EVENT_NAME = "inapp_purchase_restored";
    public static final String BUTTON_CLICK_EVENT_NAME = "button_click";
    public static final String IN_APP_ITEM_BUTTON_CLICK_EVENT_NAME = "inapp_item_button_click";
    public static final String IN_APP_SHOP_BUTTON_CLICK_EVENT_NAME = "inapp_shop_button_click";

    //LOG EVENTS PARAMS
    public static final String FIELD_INNER_ID = "inner_id";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the shared Logger to Android's most detailed level, VERBOSE, before any of this
        // adapter's own logging runs.
        Logger.setLogLevel(Log.VERBOSE);

        // A parser failure is only logged here; the empty check below decides whether onCreate
        // goes on.
        try {
            innerId = BuildsParser.getInstance(activity).getInnerId();
        } catch (Exception ex) {
            Logger.e(TAG, ex);
        }

        // Without a usable id the library is never initialised: the exception is logged and
        // rethrown, so onCreate stops before init and listener registration.
        if (Strings.isStringEmptyOrNull(innerId)) {

            final RuntimeException exception = new RuntimeException("Invalid innerId");
            Logger.e(TAG, exception);

            throw exception;
        }

        // Runs before the listener is set; the onStart and onStop forwarding later in the
        // lifecycle relies on the library initialised here.
        AnalytiAll.init(activity, innerId);
        AnalytiAll.Event.setEventListener(eventListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalytiAll.onActivityStart(activity);
    }

    @Override
    public void onStop() {
        // Stop is passed on before super.onStop, the reverse of onStart, which calls super first.
        AnalytiAll.onActivityStop(activity);

        super.onStop();
    }

    /**
     * Every callback logs the CUSTOM_EVENT constant at debug level whatever key or params arrive;
     * the key and params themselves are not written to the log.
     */
    public EventListener eventListener = new EventListener() {
        @Override
        public void onLogEvent(String key) {
            Logger.d(TAG, CUSTOM_EVENT);
        }

        @Override
        public void onLogEvent(String key, Map<String, String> params) {
            Logger.d(TAG, CUSTOM_EVENT);
        }

        @Override
        public void logTimedEvent(String key) {
            Logger.d(TAG, CUSTOM_EVENT);
        }

        @Override
        public void logTimedEvent(String key, Map<String, String> params) {
            Logger.d(TAG, CUSTOM_EVENT);
        }

        @Override
        public void onEndTimedEvent(String key) {
            Logger.d(TAG, CUSTOM_EVENT);
        }
    };
}
