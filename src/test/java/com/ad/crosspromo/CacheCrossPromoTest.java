/*
 * Robolectric tests of the cross-promo flow against a promo server whose request log they read.
 * Each test launches the real main activity and takes the interface back from Wrapper. From there
 * it drives loading, caching, the banner and both full-screen activities. The server is shared
 * across tests and its log is cleared after each launch, so every test sees only its own requests.
 * Stat requests run on real pool threads, so awaitRequest polls the log instead of idling the
 * looper.
 */
package com.ad.crosspromo;

import static com.fendaro.RockAce3DBestGuitarSolo.MainActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ad.wrapper.Wrapper;
import com.fendaro.RockAce3DBestGuitarSolo.MainActivity;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import promoserver.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class CacheCrossPromoTest {

    /**
     * Static, so one server serves the whole class; it is created on the first test only.
     */
    private static PromoServer server;

    private Activity launcher;

    private CacheCrossPromo.Api api;

    private ConnectivityManager connectivity;

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            server = new PromoServer();
        }
        // A fixed ANDROID_ID, so the device_id the load sends is the same on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        launcher = Robolectric.setupActivity(MainActivity.class);
        // After launch, the interface Wrapper holds is the cross-promo Api, which the tests also
        // drive directly as a task.
        api = (CacheCrossPromo.Api) Wrapper.getCacheCrossPromoInterface();
        connectivity = launcher.getSystemService(ConnectivityManager.class);
        // Cleared after launch, so requests made during startup do not count in the assertions.
        server.requests.clear();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock, running the timers and posted work that fall due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** fills the cache through the load's own work, the network away so that the 1 s timer starts no load */
    private void load() {
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Runs the load on the test thread, so the cache is full when it returns; false is the
        // success result.
        assertFalse(api.doInBackground());
    }

    private static void awaitRequest(String request) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s in all. Each entry ends with a space after its
        // path, so "/stat/imp/banner" cannot match a longer path.
        for (int i = 0; i < 100 && !server.requests.contains(request + " "); i++) {
            Thread.sleep(50);
        }
        assertTrue(request + " in " + server.requests, server.requests.contains(request + " "));
    }

    private <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds the activity from it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void assertMarketOpened(Activity from, String kind) throws InterruptedException {
        assertEquals("market://details?id=promo." + kind, shadowOf(from).getNextStartedActivity().getDataString());
        awaitRequest("GET /stat/click/" + kind);
    }

    private static void assertImage(View view, int width, int height) {
        Bitmap image = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        // Compares both sizes as WxH text, so a failure shows the whole size at once.
        assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
    }

    @Test
    public void withoutANetworkTheLoadWaitsThenSendsTheRequestToTheConfigsUrlAndFillsTheCache() throws Exception {
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no network at the 1 s mark, the load waits. After 14 s more the server still has
        // nothing, and within the next second the request has been sent, as api.get below
        // confirms.
        idle(1000);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        idle(14000);
        assertTrue(server.requests.isEmpty());
        idle(1000);

        // get waits for the task's pool thread; false means the load succeeded.
        assertFalse(api.get(10, TimeUnit.SECONDS));
        // idle(0) runs the work the task posted back to the main looper, such as its result log
        // line.
        idle(0);
        assertTrue(logged("SSDLOG-CacheCrossPromo-api").contains("Cross Promo loaded"));
        // A log entry is method, path and body separated by spaces; the limit of 3 keeps the
        // spaces inside the JSON body.
        String[] post = server.requests.get(0).split(" ", 3);
        assertEquals("POST /go/7", post[0] + " " + post[1]);
        JSONObject request = new JSONObject(post[2]);
        assertEquals("rockace3d_android", request.getString("app_id"));
        assertEquals("41e29575c7361b2924f701502ca6d932b45b9e51", request.getString("device_id"));
        // All four files, the video's still image included, must be non-empty in the external
        // cache dir.
        for (String file : new String[] {"banner.png", "interstitial.png", "end_card.png", "video.mp4"}) {
            assertTrue(file, new File(launcher.getExternalCacheDir(), file).length() > 0);
        }
        assertTrue(api.hasCachedBanner() && api.hasCachedInterstitial() && api.hasCachedVideo());
        assertEquals("320x50 320x480", api.GetBannerWidth() + "x" + api.GetBannerHeight() + " " + api.GetVideoWidth() + "x" + api.GetVideoHeight());
    }

    @Test
    public void aPromoServerThatCantBeReachedEndsInFailureAndCachesNothing() throws Exception {
        // With the proxy port at 1, the server cannot be reached. setProperty returns the old
        // value, which finally restores so later tests connect.
        String port = System.setProperty("http.proxyPort", "1");
        try {
            // execute runs the load on AsyncTask's executor; true from get is the failure result.
            assertTrue(api.execute().get(10, TimeUnit.SECONDS));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        idle(0);

        assertTrue(logged("SSDLOG-CacheCrossPromo-api").contains("Loading failed"));
        assertFalse(api.hasCachedBanner() || api.hasCachedInterstitial() || api.hasCachedVideo());
        // A fresh Api built from an empty keys object sends nothing when run, as the still-empty
        // request log shows.
        CacheCrossPromo.getApi(launcher, null, new JSONObject()).doInBackground();
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void aFileAlreadyInTheCacheIsNotDownloadedAgain() {
        load();
        server.requests.clear();

        // The second load finds every file already cached, so its only request is the POST.
        load();

        assertEquals(1, server.requests.size());
        assertTrue(server.requests.get(0).startsWith("POST "));
    }

    @Test
    public void changeAdNeverMakesAWeightZeroAdCurrent() throws Exception {
        // Weight is the last argument. A banner of weight zero, alone, leaves no current ad.
        Cache.saveBanner(launcher, "zero", "market://zero", null, null, 320, 50, 0, 0);
        Cache.changeAd(launcher, "banner_key");
        assertNull(Cache.take(launcher, "banner_key", "ad_view_key"));

        Cache.saveBanner(launcher, "one", "market://one", null, null, 320, 50, 0, 1);
        // Twenty draws must all pick the weight-1 ad, since ads of zero weight never enter the
        // draw.
        for (int i = 0; i < 20; i++) {
            Cache.changeAd(launcher, "banner_key");
            assertEquals("one", Cache.take(launcher, "banner_key", "ad_view_key"));
        }
    }

    @Test
    public void theBannerShowsTheCachedImageAtItsSizeInDpAndReportsImpressionAndClick() throws Exception {
        load();

        View banner = api.GetBanner();

        float density = launcher.getResources().getDisplayMetrics().density;
        // The layout size is the ad's 320x50 in dp scaled by density, while the bitmap keeps its
        // 320x50 pixels.
        assertEquals(Math.round(320 * density), banner.getLayoutParams().width);
        assertEquals(Math.round(50 * density), banner.getLayoutParams().height);
        assertImage(banner, 320, 50);
        // GetBanner itself sends the impression request.
        awaitRequest("GET /stat/imp/banner");
        banner.performClick();
        assertMarketOpened(launcher, "banner");
    }

    @Test
    public void theInterstitialShowsReportsOpensTheMarketAndClosesIntoTheCanShowInterval() throws Exception {
        load();
        api.ShowInterstitial();
        Activity interstitial = started(InterstitialActivity.class);

        assertImage(interstitial.findViewById(R.id.imageView), 320, 480);
        awaitRequest("GET /stat/imp/interstitial");
        interstitial.findViewById(R.id.imageView).performClick();
        assertMarketOpened(interstitial, "interstitial");

        // The interval starts on close, not on show. While the interstitial is open, showing is
        // still allowed. After close it is blocked. Idling exactly the interval reaches the
        // allowed time, and the >= check makes that enough.
        assertTrue(Wrapper.canShowVideoInterstitial());
        interstitial.findViewById(R.id.close_cross_image).performClick();
        assertTrue(interstitial.isFinishing());
        assertFalse(Wrapper.canShowVideoInterstitial());
        idle(Wrapper.CAN_SHOW_INTERVAL_MILLIS);
        assertTrue(Wrapper.canShowVideoInterstitial());
    }

    @Test
    public void theVideoPlaysCountsDownMutesThenShowsItsEndCardAndCloses() throws Exception {
        load();
        api.ShowVideoBanner();
        Activity video = started(VideoActivity.class);
        VideoView videoView = video.findViewById(R.id.video_view);

        assertEquals(CacheCrossPromo.Api.getVideo(video), shadowOf(videoView).getVideoPath());
        assertTrue(videoView.isPlaying());
        awaitRequest("GET /stat/imp/video");
        // The shadow player needs media info for its data source: 3000 ms long, with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("video"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("video");
        player.prepare();
        // The prepared listener is called by hand with a player the test controls, so the
        // countdown and volume can be checked on it.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        idle(1000);
        // One second into the 3000 ms timer about 2000 ms remain, which rounds up to 2.
        assertEquals("2", ((TextView) video.findViewById(R.id.video_downcounter)).getText().toString());

        ImageView sound = video.findViewById(R.id.sound_button);
        // The first tap mutes, which shows unmute_button at volume 0. The second tap unmutes,
        // which shows mute_button at volume 1.
        for (int drawable : new int[] {R.drawable.unmute_button, R.drawable.mute_button}) {
            sound.performClick();
            assertEquals(drawable == R.drawable.mute_button ? 1f : 0f, shadowOf(player).getLeftVolume(), 0);
            assertEquals(drawable, shadowOf(sound.getDrawable()).getCreatedFromResId());
        }

        videoView.performClick();
        assertMarketOpened(video, "video");

        // Completion swaps in the card with the video's 320x480 still, and its close cross
        // finishes the activity.
        shadowOf(videoView).getOnCompletionListener().onCompletion(player);
        assertImage(video.findViewById(R.id.imageView), 320, 480);
        video.findViewById(R.id.close_cross_image).performClick();
        assertTrue(video.isFinishing());
    }
}
