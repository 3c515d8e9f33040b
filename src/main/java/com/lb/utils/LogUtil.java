package com.lb.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * LogUtil
 * 快速打印Log
 */
public class LogUtil {

    private static String TAG = LogUtil.class.getSimpleName();

    public static boolean isDebug = true;

    private LogUtil() {
        throw new UnsupportedOperationException("The class "
                + this.getClass().getSimpleName() + " can not be instantiated!");
    }

    /**
     * 打印错误信息
     *
     * @param tag TAG
     * @param msg 所要打印的信息
     */
    public static void e(String tag, String msg) {
        if (isDebug) {
            // An empty or null tag falls back to "LogUtil"; an empty or null msg is logged as a
            // placeholder line instead.
            Log.e(TextUtils.isEmpty(tag) ? TAG : tag,
                    TextUtils.isEmpty(msg) ? "Your print msg is null or \"\",please check your msg first !" : msg);
        }
    }

    /**
     * 打印错误信息
     *
     * @param tagObject TAG 建议传入tag信息为对象，会自动切割其类名为tag
     * @param msg       所要打印的信息
     */
    public static void e(Object tagObject, String msg) {
        if (tagObject == null) {
            e((String) null, msg);
        } else {
            // Anonymous classes have an empty simple name, so they also fall back to the default
            // tag.
            e(tagObject.getClass().getSimpleName(), msg);
        }
    }

    /**
     * 打印错误信息
     *
     * @param tagObject TAG 建议传入tag信息为对象，会自动切割其类名为tag
     * @param msgObject 所要打印的信息
     */
    public static void e(Object tagObject, Object msgObject) {
        // A null msgObject is logged as the text "null", not as the placeholder.
        e(tagObject, String.valueOf(msgObject));
    }

}
