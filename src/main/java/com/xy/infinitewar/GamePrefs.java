/*
 * Wraps the app's default SharedPreferences in static, class-synchronized getters and setters for
 * game progress, owned cards and goods, sound and music switches, stored days and flags. Each call
 * first runs initPrefs, so the first Context passed decides the preferences object reused
 * afterwards. Every setter commits synchronously before returning. Some integers are stored
 * signed: setSignedInt writes the value along with an MD5 of the game name plus the value. On
 * read, getVerifiedInt recomputes that hash and, when the two differ, falls back to a default that
 * it rewrites signed.
 */
package com.xy.infinitewar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;

public class GamePrefs {

    /**
     * Cached on first use and shared by all methods under the class lock they hold.
     */
    private static SharedPreferences prefs;

    /**
     * Not synchronized itself; it relies on being called only from the synchronized static
     * methods, which hold the class lock.
     */
    private static void initPrefs(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    public static synchronized long getLong(Context context, String key, long defaultValue) {
        initPrefs(context);
        return prefs.getLong(key, defaultValue);
    }

    public static synchronized int getInt(Context context, String key, int defaultValue) {
        initPrefs(context);
        return prefs.getInt(key, defaultValue);
    }

    public static synchronized void setLong(Context context, String key, long value) {
        initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static synchronized void setInt(Context context, String key, int value) {
        initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Stores the star count for a level under level_passed plus the index, e.g. level_passed4;
     * getLevelPassed reads 0 for levels never stored.
     */
    public static synchronized void setLevelPassed(Context context, int levelIndex, int starNum) {
        initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("level_passed" + levelIndex, starNum);
        editor.commit();
    }

    public static synchronized int getLevelPassed(Context context, int levelIndex) {
        initPrefs(context);
        return prefs.getInt("level_passed" + levelIndex, 0);
    }

    /**
     * Slots are keyed card0, card1 and so on; getCard returns null for a slot never written.
     */
    public static synchronized void setCard(Context context, int cardIndex, String cardName) {
        initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("card" + cardIndex, cardName);
        editor.commit();
    }

    public static synchronized String getCard(Context context, int cardIndex) {
        initPrefs(context);
        String cardName = prefs.getString("card" + cardIndex, null);
        if (cardName == null) {
            return null;
        }
        return cardName;
    }

    /**
     * Same scheme as cards but with an underscore, e.g. good_2.
     */
    public static synchronized void setGood(Context context, int goodIndex, String goodName) {
        initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("good_" + goodIndex, goodName);
        editor.commit();
    }

    public static synchronized String getGood(Context context, int goodIndex) {
        initPrefs(context);
        String goodName = prefs.getString("good_" + goodIndex, null);
        if (goodName == null) {
            return null;
        }
        return goodName;
    }

    /**
     * Fixed prefix that every signature hash is built from; the context is not used.
     */
    public static synchronized String getGameName(Context context) {
        return "InfiniteWar";
    }

    /**
     * Writes the plain value first, then the hash of the prefix plus the value in decimal under
     * the key plus _md5. For example, 1500 hashes InfiniteWar1500. Both commits go through the
     * same editor.
     */
    public static synchronized void setSignedInt(Context context, String signKey, int signValue) {
        String gameName = getGameName(context);
        gameName = gameName + signValue;
        initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(signKey, signValue);
        editor.commit();
        String signValueMD5 = md5(gameName);
        editor.putString(signKey + "_md5", signValueMD5);
        editor.commit();
    }

    /**
     * Only total_coin gets a non-zero default, 1000, so a missing or mismatched coin total reads
     * as 1000 and any other signed key reads as 0.
     */
    public static synchronized int getIntOrDefault(Context context, String signKey) {
        if (signKey.equals("total_coin")) {
            return getVerifiedInt(context, signKey, 1000);
        }
        return getVerifiedInt(context, signKey, 0);
    }

    public static synchronized int getVerifiedInt(Context context, String signKey, int defaultValue) {
        initPrefs(context);
        String gameName = getGameName(context);
        // The default stands in when the key is absent, so a first read hashes the default and
        // compares it against a hash that is not there.
        int signValue = prefs.getInt(signKey, defaultValue);
        gameName = gameName + signValue;
        String signValueMD5 = md5(gameName);
        String value = prefs.getString(signKey + "_md5", null);
        // A missing or mismatched hash, such as after the value was changed without its hash,
        // resets the key to the signed default so later reads agree.
        if (!signValueMD5.equals(value)) {
            setSignedInt(context, signKey, defaultValue);
            return defaultValue;
        }
        return signValue;
    }

    public static synchronized void setLuckyCard(Context context, String value) {
        initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lucky_card", value);
        editor.commit();
    }

    public static synchronized String getStringPref(Context context, String key) {
        initPrefs(context);
        return prefs.getString(key, null);
    }

    public static synchronized String getLuckyCard(Context context) {
        initPrefs(context);
        String luckyCard = prefs.getString("lucky_card", null);
        if (luckyCard == null) {
            return null;
        }
        return luckyCard;
    }

    /**
     * The card count is stored unsigned under card_num and defaults to 0.
     */
    public static synchronized int getCardNum(Context context) {
        initPrefs(context);
        int cardNum = prefs.getInt("card_num", 0);
        return cardNum;
    }

    /**
     * Stores a caller-supplied long under last_day; getLastDay reads 0 until it is set.
     */
    public static synchronized void setLastDay(Context context, long day) {
        initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_day", day);
        editor.commit();
    }

    public static synchronized long getLastDay(Context context) {
        initPrefs(context);
        long day = prefs.getLong("last_day", 0);
        return day;
    }

    public static synchronized void setCardNum(Context context, int num) {
        initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("card_num", num);
        editor.commit();
    }

    public static synchronized void setNewChecked(Context context, boolean value) {
        initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("NEW_CHECKED", value);
        editor.commit();
    }

    public static synchronized boolean isNewChecked(Context context) {
        initPrefs(context);
        return prefs.getBoolean("NEW_CHECKED", false);
    }

    public static synchronized void setSoundEnabled(Context context, boolean enable) {
        initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sound_enabled", enable);
        editor.commit();
    }

    /**
     * Sound and music default to on, while record, arena record and the sale flag default to off.
     */
    public static synchronized boolean isSoundEnabled(Context context) {
        initPrefs(context);
        return prefs.getBoolean("sound_enabled", true);
    }

    public static synchronized void setMusicEnabled(Context context, boolean enable) {
        initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("music_enabled", enable);
        editor.commit();
    }

    public static synchronized boolean isMusicEnabled(Context context) {
        initPrefs(context);
        return prefs.getBoolean("music_enabled", true);
    }

    public static synchronized void setRecord(Context context, boolean enable) {
        initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("record", enable);
        editor.commit();
    }

    public static synchronized boolean isRecord(Context context) {
        initPrefs(context);
        return prefs.getBoolean("record", false);
    }

    public static synchronized void setString(Context context, String key, String value) {
        initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static synchronized void setArenaRecord(Context context, boolean enable) {
        initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("arena_record", enable);
        editor.commit();
    }

    public static synchronized boolean isArenaRecord(Context context) {
        initPrefs(context);
        return prefs.getBoolean("arena_record", false);
    }

    public static synchronized void setDiamondOnSaleBought(Context context, boolean enable) {
        initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("diamond_on_sale_bought", enable);
        editor.commit();
    }

    public static synchronized boolean isDiamondOnSaleBought(Context context) {
        initPrefs(context);
        return prefs.getBoolean("diamond_on_sale_bought", false);
    }

    /**
     * Removes only the named key; a signed key's _md5 companion stays unless it is removed
     * separately.
     */
    public static synchronized void removePref(Context context, String pref) {
        initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(pref);
        editor.commit();
    }

    public static final String salt = md5("YOUR_SALT");

    /**
     * Returns the lowercase 32-character hex MD5 of the UTF-8 bytes of value, or null if the
     * digest algorithm cannot be obtained.
     */
    public static final String md5(String value) {
        try {
            byte[] valueBytes;
            try {
                valueBytes = value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                valueBytes = new byte[0];
            }
            java.security.MessageDigest msgDigest = java.security.MessageDigest.getInstance("MD5");
            msgDigest.update(valueBytes);
            byte raw[] = msgDigest.digest();
            // An MD5 digest is always 16 bytes, and each byte becomes two hex characters.
            char hex[] = new char[16 * 2];
            int k = 0;
            char hexStr[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            for (int i = 0; i < 16; ++i) {
                byte byte0 = raw[i];
                // Shifting the sign-extended byte and masking keeps each nibble in 0 to 15, so the
                // byte 0xAB becomes the characters a and b.
                hex[k++] = hexStr[(byte0 >>> 4) & 0xf];
                hex[k++] = hexStr[byte0 & 0xf];
            }
            return new String(hex);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
