package com.ad.wrapper;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import org.json.JSONObject;

/**
 * Base of each part MainActivity runs. The lifecycle hooks do nothing unless overridden.
 */
public abstract class Wrapper {

    /** how long after a video or an interstitial closes before the next one may show */
    public static final long CAN_SHOW_INTERVAL_MILLIS = 30000;

    /**
     * One per process: the last one set wins.
     */
    private static CacheCrossPromoInterface cacheCrossPromoInterface;

    /**
     * 0 allows showing from the start, since elapsedRealtime is never below it.
     */
    private static long canShowAt = 0;

    protected Activity activity;

    protected JSONObject keysJson;

    public void init(Activity activity, JSONObject keysJson) {
        this.activity = activity;
        this.keysJson = keysJson;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    protected static void setCacheCrossPromoInterface(CacheCrossPromoInterface crossPromoInterface) {
        cacheCrossPromoInterface = crossPromoInterface;
    }

    public static CacheCrossPromoInterface getCacheCrossPromoInterface() {
        return cacheCrossPromoInterface;
    }

    protected static void startCanShowTimer() {
        // elapsedRealtime keeps counting in deep sleep and ignores changes to the wall clock.
        canShowAt = SystemClock.elapsedRealtime() + CAN_SHOW_INTERVAL_MILLIS;
    }

    /** asked by the engine before it shows a video or an interstitial */
    public static boolean canShowVideoInterstitial() {
        // At exactly the interval's end this is already true.
        return SystemClock.elapsedRealtime() >= canShowAt;
    }
}
