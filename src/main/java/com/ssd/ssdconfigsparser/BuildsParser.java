/*
 * Loads the config asset once per process into a singleton and answers two lookups from it. The
 * first getInstance reads and parses the whole file. Later calls return the same object, whatever
 * context they pass.
 */
package com.ssd.ssdconfigsparser;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/** reads the app's config, assets/builds_config.json */
public final class BuildsParser {

    private static final String CONFIG_FILE = "builds_config.json";

    private static BuildsParser instance;

    private final JSONObject config;

    private BuildsParser(JSONObject config) {
        this.config = config;
    }

    /**
     * synchronized, so two first calls cannot both parse. A failed read leaves instance null, so
     * the next call tries again.
     */
    public static synchronized BuildsParser getInstance(Context context) throws IOException, JSONException {
        if (instance == null) {
            try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                // An empty asset has no token, so next throws NoSuchElementException rather than
                // IOException.
                instance = new BuildsParser(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
            }
        }
        return instance;
    }

    public String getInnerId() {
        // Gives "" when inner_id is missing.
        return config.optString("inner_id");
    }

    public JSONObject getKeys() {
        // Gives null when keys is missing or is not an object.
        return config.optJSONObject("keys");
    }
}
