/*
 * Three HTTP helpers for the cross-promo code. post sends a JSON body and returns the whole reply
 * as text. download copies a URL into a file in a given directory and returns the file's path. get
 * fires a request on a pool thread only to log its status code. post and download block on the
 * caller's thread, so Android forbids calling them on the main thread; get returns at once.
 */
package com.ad.crosspromo;

import android.os.AsyncTask;
import android.webkit.URLUtil;

import com.ssd.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

final class Network {

    private static final String TAG = "SSDLOG-" + CacheCrossPromo.SDK + "-network";

    /** the answer's text, null when it has none */
    static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // The \\A delimiter matches only at the start of input, so next returns the whole body
            // as one token, and an empty body has no token and gives null. getInputStream throws
            // IOException for an error status, and that exception reaches the caller after
            // disconnect.
            Scanner answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return answer.hasNext() ? answer.next() : null;
        } finally {
            connection.disconnect();
        }
    }

    /** saves the file in dir under URLUtil's guessed name; its path, null on failure */
    static String download(String url, String dir) throws MalformedURLException {
        URL source = new URL(url);
        // With no content disposition or MIME type, URLUtil names the file after the URL's last
        // path segment; for example, a URL ending in /video.mp4 gives video.mp4.
        File file = new File(dir, URLUtil.guessFileName(url, null, null));
        try (InputStream in = source.openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read blocks until at least one byte arrives or the stream ends, so the loop stops
            // only at end of stream. The 8 KiB buffer bounds memory whatever the file's size.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            Logger.i(TAG, file.getName() + " downloaded");
            return file.toString();
        } catch (IOException exception) {
            // The partly written file is deleted, so no truncated file stays under the final name.
            // A bad URL is rejected before this try and reaches the caller as
            // MalformedURLException.
            file.delete();
            Logger.e(TAG, exception);
            return null;
        }
    }

    static void get(final String url) {
        // Runs on AsyncTask's shared pool, so the caller never sees the status or any error; both
        // are only logged.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // getResponseCode is what actually sends the request; the body is never read.
                    Logger.v(TAG, url + " answered " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException exception) {
                    Logger.e(TAG, exception);
                }
            }
        });
    }
}
