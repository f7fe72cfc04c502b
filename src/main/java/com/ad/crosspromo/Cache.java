/*
 * Keeps the downloaded ads of each kind and decides which one is current. The three save methods
 * each build a kind-specific JSON object with its file paths and pass it to save, which adds the
 * shared fields and stores the result. changeAd draws one stored ad by weight and records its id.
 * take then reads that id, or one field of that ad, until the next draw. Nothing is chosen until
 * changeAd runs, so take returns null for freshly saved ads.
 */
package com.ad.crosspromo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/** each kind's ads, in SharedPreferences named by its key: an ad as JSON under its id (its file's path), the current id under "ad_view_key" */
final class Cache {

    private static final String CURRENT = "ad_view_key";

    /**
     * Shared by every changeAd call, for all three kinds.
     */
    private static final Random random = new Random();

    static void saveBanner(Context context, String path, String marketUrl, String clickUrl, String impUrl, int width, int height, int r, int weight) throws JSONException {
        save(context, "banner_key", path, new JSONObject().put("banner_path", path).put("r", r), marketUrl, clickUrl, impUrl, width, height, weight);
    }

    static void saveInterstitial(Context context, String path, String marketUrl, String clickUrl, String impUrl, int width, int height, int weight) throws JSONException {
        save(context, "interstitial_key", path, new JSONObject().put("interstitial_path", path), marketUrl, clickUrl, impUrl, width, height, weight);
    }

    static void saveVideo(Context context, String videoPath, String imagePath, String marketUrl, String clickUrl, String impUrl, int width, int height, int weight) throws JSONException {
        // The video entry is keyed by the video's path, and its still image is stored under the
        // same field name that interstitials use for theirs.
        save(context, "video_key", videoPath, new JSONObject().put("video_path", videoPath).put("interstitial_path", imagePath), marketUrl, clickUrl, impUrl, width, height, weight);
    }

    private static void save(Context context, String key, String id, JSONObject ad, String marketUrl, String clickUrl, String impUrl, int width, int height, int weight) throws JSONException {
        ad.put("market_url", marketUrl).put("click_url", clickUrl).put("imp_url", impUrl).put("width", width).put("height", height).put("weight", weight);
        // The file path is the preference key, so a second save with the same path replaces the
        // earlier ad. apply writes to disk in the background, but later reads in this process
        // already see the new value.
        preferences(context, key).edit().putString(id, ad.toString()).apply();
    }

    /** the current ad's id for "ad_view_key", else its field; null while there is none */
    static String take(Context context, String key, String field) {
        SharedPreferences preferences = preferences(context, key);
        String id = preferences.getString(CURRENT, null);
        // With no current ad both branches give null. Asking for "ad_view_key" itself returns the
        // id. Any other field is read from that ad's JSON and is null when the field is absent or
        // the entry cannot be parsed.
        return id == null || field.equals(CURRENT) ? id : ad(preferences, id).optString(field, null);
    }

    /** makes a saved ad current, at random in proportion to its weight */
    static void changeAd(Context context, String key) {
        SharedPreferences preferences = preferences(context, key);
        String chosen = null;
        int total = 0;
        for (String id : preferences.getAll().keySet()) {
            // The current-id entry shares these preferences with the ads, so it is given weight
            // zero and skipped. An entry that is missing or not valid JSON parses as empty and
            // also weighs zero.
            int weight = id.equals(CURRENT) ? 0 : ad(preferences, id).optInt("weight");
            if (weight > 0) {
                total += weight;
                // This is a weighted reservoir draw: after each ad, chosen holds any one seen so
                // far with chance weight/total. For weights 1 then 3, the first is taken for sure
                // (nextInt(1) is 0, which is below 1). The second replaces it when nextInt(4) is
                // 0, 1 or 2, so the two end up current 1/4 and 3/4 of the time. The iteration
                // order of getAll does not change these odds.
                if (random.nextInt(total) < weight) {
                    chosen = id;
                }
            }
        }
        // When no ad has a positive weight, chosen is null, and putString with null removes the
        // key, so take then returns null.
        preferences.edit().putString(CURRENT, chosen).apply();
    }

    private static JSONObject ad(SharedPreferences preferences, String id) {
        try {
            // An id that is no longer stored reads as "{}", an empty ad.
            return new JSONObject(preferences.getString(id, "{}"));
        } catch (JSONException exception) {
            return new JSONObject();
        }
    }

    private static SharedPreferences preferences(Context context, String key) {
        // Each kind key names its own preferences file, private to this app.
        return context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }
}
