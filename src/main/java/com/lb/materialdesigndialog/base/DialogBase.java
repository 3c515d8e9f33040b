/*
 * Gives every dialog subclass a window with no platform title bar, requested before any subclass
 * sets its content.
 */
package com.lb.materialdesigndialog.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * DialogBase
 * 无系统标题栏的对话框
 */
public class DialogBase extends Dialog {

    public DialogBase(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
