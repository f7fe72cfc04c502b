/*
 * Fetches cross-promotion banners, interstitials and videos from a promo server, downloads their
 * media into the external cache and records them in Cache. It serves them to the host through
 * CacheCrossPromoInterface. onCreate builds an Api task through getApi, which schedules a run
 * after one second and retries every 15 seconds until the device is online. The task posts a
 * device request, saves each item whose files were obtained, advances the current ad of each kind
 * and reports to a Callback on the main thread. The show and size methods read the current ad's
 * fields back from Cache by group key and field name.
 */
package com.ad.crosspromo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ad.wrapper.CacheCrossPromoInterface;
import com.ad.wrapper.Wrapper;
import com.ssd.ssdconfigsparser.BuildsParser;
import com.ssd.utils.HashHelper;
import com.ssd.utils.Logger;
import com.ssd.utils.info.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public final class CacheCrossPromo extends Wrapper {

    static final String SDK = "CacheCrossPromo";

    private static final String DEFAULT_URL = "https://promo-server.example/go/5";

    private static final String TAG = "SSDLOG-"+SDK+"-api";

    /**
     * Set to true just before the task is executed; while it is true, startExecuteTimer schedules
     * nothing, so an Api created after that point is not executed by it.
     */
    private static boolean isCrossPromoLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Logger.i(TAG, "Try Cache CrossPromo");
        // The callbacks only log. The Api is registered with setCacheCrossPromoInterface at once,
        // before its download has run, so the has-cached checks answer from whatever Cache already
        // holds.
        Api cacheCrossPromoApi = getApi(activity, new Api.Callback() {
            @Override
            public void onInitialized() {
                Logger.i(TAG, "Cross Promo loaded");
            }

            @Override
            public void onError() {
                Logger.w(TAG, "Loading failed");
            }
        }, keysJson);

        setCacheCrossPromoInterface(cacheCrossPromoApi);
    }

    static void startCanShowVideoInterstitialTimer(){
        startCanShowTimer();
    }

    /**
     * Returns the task at once; its first connection check happens one second later.
     */
    public static Api getApi(Activity a, Api.Callback c, JSONObject json) {

        Api api = new Api(a, c, json);

        startExecuteTimer(api, 1000);

        return api;
    }

    /**
     * CountDownTimer calls onFinish after the given milliseconds on the thread that created it;
     * onTick is empty because only the end matters. When offline, onFinish calls this method again
     * with 15000. For example, offline at the first check at 1 s, the next checks fall at 16 s, 31
     * s and so on until a connection exists.
     */
    private static void startExecuteTimer(final Api api, long milliseconds){

        Logger.i(TAG, "Try Start Execute Timer");

        if (!isCrossPromoLoading) {

            Logger.i(TAG, "Start Execute Timer");

            new CountDownTimer(milliseconds, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {

                    Logger.i(TAG, "Finish Execute Timer");

                    ConnectivityManager cm = (ConnectivityManager) api.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    // getActiveNetworkInfo returns null when no network is active, which counts as
                    // offline.
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

                    if(isConnected) {

                        Logger.i(TAG, "Finish Execute Timer And Execute Executor");

                        isCrossPromoLoading = true;

                        // THREAD_POOL_EXECUTOR lets this task run in parallel with other
                        // AsyncTasks instead of queueing behind them on the default serial
                        // executor.
                        api.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else{

                        // no connection yet, try again later
                        startExecuteTimer(api, 15000);
                    }
                }

            }.start();
        }
    }

    public static class Api extends AsyncTask<Void, Void, Boolean> implements CacheCrossPromoInterface {

        private Activity activity;

        private JSONObject json;

        private Callback callback;

        /**
         * Each of these three flags turns true in doInBackground once at least one item of its
         * kind has been saved; nothing in this class resets them.
         */
        public boolean isPromoVideoLoaded;

        public boolean isPromoInterstitialLoaded;

        public boolean isPromoBannerLoaded;

        private Api(Activity a, Callback c, JSONObject jsonObject) {
            callback = c;
            activity = a;
            json = jsonObject;
        }

        /**
         * The cache file name comes from URLUtil.guessFileName, so a URL whose guessed name
         * already exists in the external cache dir is not downloaded again. If getExternalCacheDir
         * returns null, the download branch throws NullPointerException, which doInBackground
         * catches as a failure.
         */
        private String downloadWithCacheCheck(String downloadUrl) throws MalformedURLException, NullPointerException{

            String path;
            File sourceFile = new File(activity.getExternalCacheDir(), URLUtil.guessFileName(downloadUrl, null, null));
            if (sourceFile.exists()) {
                path = sourceFile.toString();
                Logger.i(TAG, sourceFile.getName() + " already in cache");
            }
            else {
                path = Network.download(downloadUrl, activity.getExternalCacheDir().toString());
            }

            return path;
        }

        /**
         * A kind counts as cached when its Cache group has a non-null ad_view_key field; the
         * interstitial and video checks below use the same test on their own groups.
         */
        @Override
        public boolean hasCachedBanner() {

            String adPrefKey = "ad_view_key";

            Logger.v(TAG, "Cached banner" + (Cache.take(activity, "banner_key", adPrefKey) == null ? " not " : " ") + "available");

            return Cache.take(activity, "banner_key", adPrefKey) != null;
        }

        @Override
        public boolean hasCachedInterstitial() {

            String adPrefKey = "ad_view_key";

            Logger.v(TAG, "Cached interstitial" + (Cache.take(activity, "interstitial_key", adPrefKey) == null ? " not " : " ") + "available");

            return Cache.take(activity, "interstitial_key", adPrefKey) != null;
        }

        @Override
        public boolean hasCachedVideo() {

            String adPrefKey = "ad_view_key";

            Logger.v(TAG, "Cached video" + (Cache.take(activity, "video_key", adPrefKey) == null ? " not " : " ") + "available");

            return Cache.take(activity, "video_key", adPrefKey) != null;
        }

        /**
         * Starts VideoActivity from the stored activity without checking hasCachedVideo itself.
         */
        @Override
        public void ShowVideoBanner() {

            Intent intent = new Intent(activity, VideoActivity.class);

            activity.startActivity(intent);
        }

        @Override
        public int GetVideoWidth(){

            return getVideoWidth(activity);
        }

        @Override
        public int GetVideoHeight(){

            return getVideoHeight(activity);
        }

        @Override
        public void ShowInterstitial() {

            Intent intent = new Intent(activity, InterstitialActivity.class);

            activity.startActivity(intent);
        }

        /**
         * Builds a new ImageView for the current banner on each call and sends the impression ping
         * immediately, so every call counts as an impression. A click opens the market URL with
         * ACTION_VIEW and then pings the click URL.
         */
        @Override
        public View GetBanner(){

            final String dstLinkBanner = getBannerMarketUrl(activity);
            final String clickStatUrl = getBannerClickStatUrl(activity);

            final ImageView newBanner = new ImageView(activity);
            newBanner.setImageBitmap(BitmapFactory.decodeFile(getBanner(activity)));
            newBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
            newBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.i(TAG, "CrossPromo Banner Clicked");
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dstLinkBanner));
                    activity.startActivity(intent);
                    Network.get(clickStatUrl);
                }
            });

            Network.get(getBannerImpStatUrl(activity));

            // The cached sizes are treated as dp; for example, a 320 by 50 banner on a density 2.0
            // screen becomes 640 by 100 pixels.
            int currentBannerWidth = toPixelUnits(getBannerWidth(activity), activity);
            int currentBannerHeight = toPixelUnits(getBannerHeight(activity), activity);

            RelativeLayout.LayoutParams bannerLP = new RelativeLayout.LayoutParams(currentBannerWidth, currentBannerHeight);
            newBanner.setLayoutParams(bannerLP);

            return newBanner;
        }

        /**
         * Rounds to the nearest pixel: 50 dp at density 1.5 gives 75, and 3 dp at 1.33 gives 3.99,
         * which rounds to 4.
         */
        private static int toPixelUnits(int dipUnit, Context context) {

            float density = context.getResources().getDisplayMetrics().density;

            return Math.round(dipUnit * density);
        }

        @Override
        public int GetBannerWidth(){

            return getBannerWidth(activity);
        }

        @Override
        public int GetBannerHeight(){

            return getBannerHeight(activity);
        }

        /** move to next ad*/
        @Override
        public void changeVideo() {
            Cache.changeAd(activity, "video_key");
        }

        /** move to next ad*/
        @Override
        public void changeInterstitial() {
            Cache.changeAd(activity, "interstitial_key");
        }

        /** move to next ad*/
        @Override
        public void changeBanner() {
            Cache.changeAd(activity, "banner_key");
        }

        /**
         * Returns true on failure and false on success, which onPostExecute reads as its failed
         * flag.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            JSONObject request = new JSONObject();

            String url;

            // optJSONObject yields null when crosspromo_parameters is missing, so the chained call
            // throws NullPointerException, caught below to fall back to DEFAULT_URL. A missing url
            // key gives an empty string and leads to the same fallback.
            try {
                url = json.optJSONObject("crosspromo_parameters").optString("url");

                if (url.isEmpty()) {
                    url = DEFAULT_URL;
                }

            } catch (NullPointerException exception) {
                url = DEFAULT_URL;

                Logger.e(TAG, exception);
            }

            String app_id;

            // A config read error does not stop the request; a fixed placeholder id is sent
            // instead.
            try {
                app_id = BuildsParser.getInstance(activity).getInnerId();
            }catch(IOException | JSONException exception){
                app_id = "STUB";

                Logger.e(TAG, exception);
            }

            try {

                // device_id carries the SHA-1 hash of the Android id rather than the raw id.
                request
                        .put("app_id", app_id)
                        .put("device_id", HashHelper.SHA1(DeviceInfo.getAndroidId(activity)))
                        .put("v", "1.0.1")
                        .put("os", "android")
                        .put("type", 0)
                        .put("ad_size", 0);


                Logger.v(TAG, "Promo url: " + url);
                Logger.v(TAG, "Request: " + request.toString(2));

                String data = Network.post(url, request.toString());

                Logger.v(TAG, "Response: " + data);

                // A null response skips all saving but still reaches changeAllAd and returns
                // success.
                if (data != null) {

                    Response response = new Response(data);

                    // Items are saved one at a time, each only when its file path is non-empty,
                    // and each save sets the matching loaded flag. Items stored before a later
                    // exception stay in Cache.
                    for(int i = 0; i < response.banners.size(); i++) {
                        String destinationFile = downloadWithCacheCheck(response.banners.get(i).img);

                        if (!TextUtils.isEmpty(destinationFile)) {
                            Cache.saveBanner(activity, destinationFile, response.banners.get(i).market_url, response.banners.get(i).click_stat, response.banners.get(i).imp_stat, response.banners.get(i).w, response.banners.get(i).h, response.banners.get(i).r, response.banners.get(i).weight);
                            isPromoBannerLoaded = true;
                        }
                    }

                    for(int i = 0; i < response.interstitial.size(); i++) {
                        String destinationFile = downloadWithCacheCheck(response.interstitial.get(i).img);

                        if (!TextUtils.isEmpty(destinationFile)) {
                            Cache.saveInterstitial(activity, destinationFile, response.interstitial.get(i).market_url, response.interstitial.get(i).click_stat, response.interstitial.get(i).imp_stat, response.interstitial.get(i).w, response.interstitial.get(i).h, response.interstitial.get(i).weight);
                            isPromoInterstitialLoaded = true;
                        }
                    }

                    // Only the first entry of each video's videos list is downloaded, and an empty
                    // list throws IndexOutOfBoundsException, which fails the whole task. A video
                    // is saved only when both its video file and its image have paths.
                    for(int i = 0; i < response.video.size(); i++) {
                        String destinationVideoFile = downloadWithCacheCheck(response.video.get(i).videos.get(0).video_url);
                        String destinationImgFileForVideo = downloadWithCacheCheck(response.video.get(i).img);

                        if (!TextUtils.isEmpty(destinationVideoFile) && !TextUtils.isEmpty(destinationImgFileForVideo)) {
                            Cache.saveVideo(activity, destinationVideoFile, destinationImgFileForVideo, response.video.get(i).market_url, response.video.get(i).click_stat, response.video.get(i).imp_stat, response.video.get(i).w, response.video.get(i).h, response.video.get(i).weight);
                            isPromoVideoLoaded = true;
                        }
                    }

                }

                // Advances the current ad of every kind whether or not anything new was saved; the
                // catch branch does the same.
                changeAllAd();
                return false;

            } catch (NullPointerException | JSONException | IOException | IndexOutOfBoundsException exception) {
                changeAllAd();
                Logger.e(TAG, exception);
                return true;
            }
        }

        /**
         * Moves each of the three Cache groups on to its next ad, in the order banner,
         * interstitial, video.
         */
        private void changeAllAd(){
            Cache.changeAd(activity, "banner_key");
            Cache.changeAd(activity, "interstitial_key");
            Cache.changeAd(activity, "video_key");
        }

        /**
         * Runs on the main thread; a cancelled task reports nothing.
         */
        @Override
        protected void onPostExecute(Boolean failed) {

            if (!isCancelled()) {
                if (failed) {
                    callback.onError();
                } else {
                    callback.onInitialized();
                }
            }
        }

        /** get video file path*/
        public static String getVideo(Activity a){

            return Cache.take(a, "video_key", "video_path");
        }

        /** get interstitial file path*/
        public static String getVideoInterstitial(Activity a){

            // Reads the interstitial_path field of the video group, not of the interstitial group.
            return Cache.take(a, "video_key", "interstitial_path");
        }

        /** get market url path*/
        public static String getVideoMarketUrl(Activity a){

            return Cache.take(a, "video_key", "market_url");
        }

        /** get stat url path*/
        public static String getVideoClickStatUrl(Activity a){

            return Cache.take(a, "video_key", "click_url");
        }

        /** get stat url path*/
        public static String getVideoImpStatUrl(Activity a){

            return Cache.take(a, "video_key", "imp_url");
        }

        /** get video width*/
        public static Integer getVideoWidth(Activity a){

            // Integer.parseInt throws NumberFormatException when the stored value is null or not a
            // decimal integer, so this and the other size getters need a cached ad of that kind.
            return Integer.parseInt(Cache.take(a, "video_key", "width"));
        }

        /** get video height*/
        public static Integer getVideoHeight(Activity a){

            return Integer.parseInt(Cache.take(a, "video_key", "height"));
        }

        /** get interstitial file path*/
        public static String getInterstitial(Activity a){

            return Cache.take(a, "interstitial_key", "interstitial_path");
        }

        /** get market url path*/
        public static String getInterstitialMarketUrl(Activity a){

            return Cache.take(a, "interstitial_key", "market_url");
        }

        /** get stat url path*/
        public static String getInterstitialClickStatUrl(Activity a){

            return Cache.take(a, "interstitial_key", "click_url");
        }

        /** get stat url path*/
        public static String getInterstitialImpStatUrl(Activity a){

            return Cache.take(a, "interstitial_key", "imp_url");
        }

        /** get interstitial width*/
        public static Integer getInterstitialWidth(Activity a){

            return Integer.parseInt(Cache.take(a, "interstitial_key", "width"));
        }

        /** get interstitial height*/
        public static Integer getInterstitialHeight(Activity a){

            return Integer.parseInt(Cache.take(a, "interstitial_key", "height"));
        }

        /** get Banner file path*/
        public static String getBanner(Activity a){

            return Cache.take(a, "banner_key", "banner_path");
        }

        /** get market url path*/
        public static String getBannerMarketUrl(Activity a){

            return Cache.take(a, "banner_key", "market_url");
        }

        /** get stat url path*/
        public static String getBannerClickStatUrl(Activity a){

            return Cache.take(a, "banner_key", "click_url");
        }

        /** get stat url path*/
        public static String getBannerImpStatUrl(Activity a){

            return Cache.take(a, "banner_key", "imp_url");
        }

        /** get banner width*/
        public static Integer getBannerWidth(Activity a){

            return Integer.parseInt(Cache.take(a, "banner_key", "width"));
        }

        /** get banner height*/
        public static Integer getBannerHeight(Activity a){

            return Integer.parseInt(Cache.take(a, "banner_key", "height"));
        }

        /**
         * onInitialized follows a run that returned false and onError one that returned true;
         * onPostExecute calls both on the main thread.
         */
        public interface Callback {

            void onInitialized();

            void onError();
        }
    }
}
