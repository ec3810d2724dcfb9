/*
 * Stores and reads simple values in one app-private SharedPreferences file through static helpers,
 * each of which fetches the file from the given Context. Writes go through an editor committed
 * with apply, and each getter either takes a caller default or uses a fixed one.
 */
package hpl.kivii.choosefile.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 得工具类
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class SPUtils {

    // Every helper uses this one file name, so all callers share a single key namespace, and the
    // same key written as two types overwrites the earlier value.
    private static final String FILE_NAME = "gw_choose_file";

    // The private constructor blocks instances, because all access is through the static methods.
    private SPUtils() {

    }

    public static SharedPreferences getSp(Context context) {

        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {

        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following getString sees the new value without waiting.
        getSp(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {

        getSp(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {

        getSp(context).edit().putLong(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {

        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static void putFloat(Context context, String key, float value) {

        getSp(context).edit().putFloat(key, value).apply();
    }

    public static String getString(Context context, String key) {

        // A missing key yields an empty string rather than null.
        return getSp(context).getString(key, "");
    }

    public static String getString(Context context, String key, String defValue) {

        return getSp(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key) {

        return getSp(context).getInt(key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {

        return getSp(context).getInt(key, defValue);
    }

    public static boolean getBoolean(Context context, String key) {

        return getSp(context).getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {

        return getSp(context).getBoolean(key, defValue);
    }

    public static float getFloat(Context context, String key) {

        // A missing key yields 0; a key stored under another type makes SharedPreferences throw
        // ClassCastException.
        return getSp(context).getFloat(key, 0);
    }

    public static float getFloat(Context context, String key, float defValue) {

        return getSp(context).getFloat(key, defValue);
    }

    public static long getLong(Context context, String key) {

        return getSp(context).getLong(key, 0);
    }

    public static long getLong(Context context, String key, long defValue) {

        return getSp(context).getLong(key, defValue);
    }

    public static void remove(Context context, String key) {

        // An absent key skips creating an editor.
        if (contains(context, key))
            getSp(context).edit().remove(key).apply();
    }

    public static void clear(Context context) {

        // Removes every key in the shared file, including keys set by other callers.
        getSp(context).edit().clear().apply();
    }

    public static boolean contains(Context context, String key) {

        return getSp(context).contains(key);
    }
}
