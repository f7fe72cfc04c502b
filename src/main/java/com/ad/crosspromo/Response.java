/*
 * Parses the promo server's JSON reply into three lists of ads, one per kind, each built by the
 * same helper. A kind whose array is absent yields an empty list. A present ad that lacks a
 * required field throws JSONException, which fails the whole parse.
 */
package com.ad.crosspromo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Response {

    final List<Ad> banners;

    final List<Ad> interstitial;

    final List<Ad> video;

    Response(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        banners = ads(json, "banners");
        interstitial = ads(json, "interstitial");
        video = ads(json, "video");
    }

    private static List<Ad> ads(JSONObject json, String kind) throws JSONException {
        List<Ad> ads = new ArrayList<>();
        JSONArray array = json.optJSONArray(kind);
        // optJSONArray gives null for a missing or non-array value, and that ends the loop before
        // its first pass.
        for (int i = 0; array != null && i < array.length(); i++) {
            ads.add(new Ad(array.getJSONObject(i)));
        }
        return ads;
    }

    static final class Ad {

        final String img, market_url, click_stat, imp_stat;

        final int w, h, r, weight;

        final List<Video> videos = new ArrayList<>();

        /**
         * img, market_url, w, h and weight are required and throw when absent. click_stat and
         * imp_stat default to null, and r defaults to 0.
         */
        Ad(JSONObject json) throws JSONException {
            img = json.getString("img");
            market_url = json.getString("market_url");
            click_stat = json.optString("click_stat", null);
            imp_stat = json.optString("imp_stat", null);
            w = json.getInt("w");
            h = json.getInt("h");
            r = json.optInt("r");
            weight = json.getInt("weight");
            JSONArray array = json.optJSONArray("videos");
            for (int i = 0; array != null && i < array.length(); i++) {
                // Each entry of videos must be an object with a video_url string, or the whole ad
                // fails.
                videos.add(new Video(array.getJSONObject(i).getString("video_url")));
            }
        }
    }

    static final class Video {

        final String video_url;

        Video(String videoUrl) {
            video_url = videoUrl;
        }
    }
}
