package com.milelia.mienbac.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings kept in the app's default shared preferences, by key. A double is kept as its long bits.
 */
public class UtilSharedPre {
    private static SharedPreferences pre(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean loadBoolean(Context context, String key, boolean defValue) {
        return pre(context).getBoolean(key, defValue);
    }

    public static int loadInt(Context context, String key, int defValue) {
        return pre(context).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        pre(context).edit().putInt(key, value).apply();
    }

    public static String loadString(Context context, String key, String defValue) {
        return pre(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        pre(context).edit().putString(key, value).apply();
    }

    public static double loadDouble(Context context, String key, double defValue) {
        return Double.longBitsToDouble(pre(context).getLong(key, Double.doubleToLongBits(defValue)));
    }

    public static void saveDouble(Context context, String key, double value) {
        pre(context).edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }
}
