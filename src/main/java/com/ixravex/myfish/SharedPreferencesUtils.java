/*
 * Reads and writes Boolean flags in the private preferences file myfish. Despite the Object
 * signatures, both the value and the default are cast to Boolean, so another type throws
 * ClassCastException and null fails on unboxing.
 */
package com.ixravex.myfish;

import android.content.Context;
import android.content.SharedPreferences;

// 存取 SharedPreferences 里的开关（Boolean）
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "myfish";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setParam(Context context, String key, Object value) {
        preferences(context).edit().putBoolean(key, (Boolean) value).apply();
    }

    public static Object getParam(Context context, String key, Object defaultValue) {
        return preferences(context).getBoolean(key, (Boolean) defaultValue);
    }
}
