package com.allalin.articlelibrary.kits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.allalin.articlelibrary.util.categories.TWXUUID;

/**
 * What the app tells the server about this device.
 */
public class TWXDeviceKit {
    private static final String PREFERENCES = "TWXDeviceKit";
    private static final String KEY_UUID = "kDeviceUUID";

    /**
     * This installation's id: made once, then kept in the preferences.
     */
    public static synchronized String getUUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String uuid = preferences.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = TWXUUID.UUIDString();
            preferences.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    public static String twxDeviceModel() {
        return Build.MODEL;
    }
}
