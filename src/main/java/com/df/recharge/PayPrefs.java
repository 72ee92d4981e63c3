/*
 * Static key-value store over a private SharedPreferences file named after the given key plus
 * .pay. initStore must run before any other method, because every call opens the file through the
 * saved context. Writes use apply, so later reads in the same process see them at once while the
 * disk write happens in the background.
 */
package com.df.recharge;

import android.content.Context;
import android.content.SharedPreferences;

public class PayPrefs {
    private static String FILE_NAME = "";
    private static Context mContext;

    public static void initStore(Context context, String key) {
        // Called from Recharge.init with the configured packageName; a key of app gives the file
        // name app.pay.
        mContext = context;
        FILE_NAME = key + ".pay";
    }

    public static void put(String key, Object object) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Types other than the five listed are stored as their toString text; a null value writes
        // nothing, though apply still runs.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object != null) {
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    /**
     * The default's type picks the getter and so the type returned, e.g. a String default yields a
     * String that callers cast; a null or unsupported default returns null.
     */
    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    public static void remove(String key) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().remove(key).apply();
    }

    public static boolean contains(String key) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }
}
