/*
 * Checks the launcher's wiring to the analytics adapter through log output. Also supplies logged,
 * which other tests use to read Robolectric's captured messages for one tag.
 */
package com.fendaro.RockAce3DBestGuitarSolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ad.analytiall_adapter.AnalytiallAdapter;
import com.analytiall.analytics.AnalytiAll;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    public static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        // ShadowLog keeps every message logged during the test, in call order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void theLauncherStartsAnalytiAllWithTheInnerIdPassesStartAndStopOnAndEventsReachTheListener() {
        // setup runs create, start and resume, and stop then delivers onStop, which gives the
        // three expected lines, each prefixed with the config's inner id.
        Robolectric.buildActivity(MainActivity.class).setup().stop();

        assertEquals(Arrays.asList("rockace3d_android: init", "rockace3d_android: activity start MainActivity",
                "rockace3d_android: activity stop MainActivity"), logged("AnalytiAll"));
        // An event logged after the adapter's init must reach its listener, which logs
        // CUSTOM_EVENT under the adapter's tag.
        AnalytiAll.Event.logEvent(AnalytiallAdapter.LEVEL_START_EVENT_NAME);
        assertTrue(logged(AnalytiallAdapter.TAG).contains(AnalytiallAdapter.CUSTOM_EVENT));
    }
}
