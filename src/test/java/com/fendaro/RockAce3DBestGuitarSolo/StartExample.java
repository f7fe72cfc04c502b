/*
 * Runs the app's start sequence under Robolectric and prints each step to standard output instead
 * of asserting. It loads the ads and puts the banner on screen. It shows and closes the
 * interstitial, then shows the video. It changes the banner and waits out the can-show interval.
 * Last, it logs an analytics event and lets its output arrive.
 */
package com.fendaro.RockAce3DBestGuitarSolo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.ad.analytiall_adapter.AnalytiallAdapter;
import com.ad.crosspromo.InterstitialActivity;
import com.ad.crosspromo.R;
import com.ad.crosspromo.VideoActivity;
import com.ad.wrapper.CacheCrossPromoInterface;
import com.ad.wrapper.Wrapper;
import com.analytiall.analytics.AnalytiAll;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import promoserver.PromoServer;

/** The README's start run, not a test: the app under Robolectric, doing the engine's part. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /** Robolectric only records an activity that the code starts: launch it as Android would */
    private static Activity launch(Activity from, Class<? extends Activity> type) {
        System.out.println("> launching " + type.getSimpleName());
        // getNextStartedActivity removes the intent it returns, so each launch consumes the
        // activity started just before it.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void run() throws Exception {
        // Sends Robolectric's log to stdout, so the library's own lines interleave with the "> "
        // steps.
        ShadowLog.stream = System.out;
        new PromoServer();
        // The same fixed ANDROID_ID the tests use, so the load request matches theirs.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Activity game = Robolectric.setupActivity(MainActivity.class);
        // One second of looper time lets the load's first timer fire while the network is present,
        // which starts the task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The interface is the load task itself, so get waits up to 30 s for the downloads. The
        // idle after it then runs the task's main-thread completion.
        CacheCrossPromoInterface ads = Wrapper.getCacheCrossPromoInterface();
        ((AsyncTask<?, ?, ?>) ads).get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("> cached: " + ads.hasCachedBanner() + "/" + ads.hasCachedInterstitial() + "/" + ads.hasCachedVideo() + ", banner "
                + ads.GetBannerWidth() + "x" + ads.GetBannerHeight() + " dp, video " + ads.GetVideoWidth() + "x" + ads.GetVideoHeight());
        // The banner only counts as shown once it is added to the activity's content view.
        View banner = ads.GetBanner();
        ((ViewGroup) game.findViewById(android.R.id.content)).addView(banner);
        System.out.println("> banner on screen: " + banner.isShown());

        ads.ShowInterstitial();
        // Closing the interstitial starts the interval, so the next line prints false.
        launch(game, InterstitialActivity.class).findViewById(R.id.close_cross_image).performClick();
        System.out.println("> interstitial closed; can show: " + Wrapper.canShowVideoInterstitial());
        // The video is requested even though the interval is running; here the can-show check is
        // only printed, never acted on.
        ads.ShowVideoBanner();
        launch(game, VideoActivity.class);
        ads.changeBanner();
        // Idling the full interval moves the clock to where canShowVideoInterstitial turns true
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Wrapper.CAN_SHOW_INTERVAL_MILLIS));
        System.out.println("> interval over; can show: " + Wrapper.canShowVideoInterstitial());

        AnalytiAll.Event.logEvent(AnalytiallAdapter.LEVEL_START_EVENT_NAME);
        // Gives output from background threads half a second to appear before the run ends.
        Thread.sleep(500);
    }
}
