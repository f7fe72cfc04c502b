/*
 * Returns the device's ANDROID_ID as stored in secure settings.
 */
package com.ssd.utils.info;

import android.content.Context;
import android.provider.Settings;

public final class DeviceInfo {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
