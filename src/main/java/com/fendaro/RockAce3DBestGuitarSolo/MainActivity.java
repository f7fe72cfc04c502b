/*
 * Launcher activity that reads the app keys from the bundled config. It then passes its create,
 * start and stop callbacks to each ad and analytics wrapper, in array order.
 */
package com.fendaro.RockAce3DBestGuitarSolo;

import android.app.Activity;
import android.os.Bundle;

import com.ad.analytiall_adapter.AnalytiallAdapter;
import com.ad.crosspromo.CacheCrossPromo;
import com.ad.wrapper.Wrapper;
import com.ssd.ssdconfigsparser.BuildsParser;
import com.ssd.utils.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** the launcher: starts the wrappers and passes its lifecycle on */
public class MainActivity extends Activity {

    private static final String TAG = "SSDLOG-MainActivity";

    private final Wrapper[] wrappers = {new AnalytiallAdapter(), new CacheCrossPromo()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or malformed config is only logged, and the wrappers are still initialised,
        // with null keys.
        JSONObject keys = null;
        try {
            keys = BuildsParser.getInstance(this).getKeys();
        } catch (IOException | JSONException exception) {
            Logger.e(TAG, exception);
        }

        for (Wrapper wrapper : wrappers) {
            // init comes before onCreate so each wrapper already has the activity and keys when it
            // is created.
            wrapper.init(this, keys);
            wrapper.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (Wrapper wrapper : wrappers) {
            wrapper.onStart();
        }
    }

    @Override
    protected void onStop() {
        // Wrappers stop before super.onStop, the reverse of onStart, where they start after it.
        for (Wrapper wrapper : wrappers) {
            wrapper.onStop();
        }
        super.onStop();
    }
}
