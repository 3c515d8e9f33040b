package com.lb.utils;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.view.View;

/**
 * ViewUtil
 */
public class ViewUtil {

    private ViewUtil() {
        throw new UnsupportedOperationException("The class "
                + this.getClass().getSimpleName() + " can not be instantiated!");
    }

    /**
     * 获取控件
     *
     * @param activity activity
     * @param id       控件id
     * @param <E>      view类型
     * @return view 根据泛型类型自动进行强转
     */
    public static <E extends View> E findViewById(Activity activity, @IdRes int id) {
        // The cast to E is unchecked, so a wrong type fails with ClassCastException where the
        // caller assigns the result. A missing id gives null.
        return activity.findViewById(id);
    }

    /**
     * 被存在的view获取控件（嵌套获取）
     *
     * @param view view或者viewgroup
     * @param id   控件id
     * @param <E>  view类型
     * @return view 根据泛型类型自动进行强转
     */
    public static <E extends View> E findViewById(View view, @IdRes int id) {
        // Fails early with a clear message instead of a NullPointerException.
        if (view == null) {
            throw new IllegalArgumentException("The argument view can not be null,please check your argument!");
        }
        return view.findViewById(id);
    }

}
