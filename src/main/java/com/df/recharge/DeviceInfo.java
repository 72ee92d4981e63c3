/*
 * Reads two device identifiers, the Android ID from secure settings and the telephony device ID,
 * and returns each as an empty string rather than null when it is unavailable, not permitted or
 * fails; order requests send them as the aid and imei form fields.
 */
package com.df.recharge;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class DeviceInfo {

    /**
     * Maps both null and zero-length input to the empty string, so callers never receive null.
     */
    private static String orEmpty(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**
     * Returns empty when reflection cannot find the ANDROID_ID field on Settings.Secure; otherwise
     * delegates the actual lookup.
     */
    public static String getAndroidId(Context context) {
        Field field;
        try {
            field = Settings.Secure.class.getDeclaredField("ANDROID_ID");
        } catch (NoSuchFieldException e) {
            return "";
        }
        if (field == null) {
            return "";
        }
        return readAndroidId(context);
    }

    private static String readAndroidId(Context context) {
        try {
            // Any Throwable from the content resolver lookup yields empty instead of propagating.
            return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Throwable e) {
            return "";
        }
    }

    private static TelephonyManager getTelephonyManager(Context contextToUse) {
        return (TelephonyManager) contextToUse.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getIMEI(Context context) {
        // Without READ_PHONE_STATE granted, the device ID is never queried; a null ID from the
        // telephony service is also turned into empty below.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String phoneIMEI = getTelephonyManager(context).getDeviceId();
        phoneIMEI = phoneIMEI == null ? "" : phoneIMEI;
        return phoneIMEI;
    }
}
