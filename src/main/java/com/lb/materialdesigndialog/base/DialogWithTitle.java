/*
 * Builds a dialog with no title bar whose content is an inflated layout that contains
 * dialog_title. setTitle writes to that text view instead of to a window title.
 */
package com.lb.materialdesigndialog.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lb.materialdesigndialog.R;
import com.lb.utils.ViewUtil;

/**
 * DialogWithTitle
 * 带标题的对话框，内容为给定的布局
 */
public class DialogWithTitle extends DialogBase {

    protected final View contentView;
    private final TextView titleView;

    public DialogWithTitle(Context context, int layoutId) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        titleView = ViewUtil.findViewById(contentView, R.id.dialog_title);
        setContentView(contentView);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Dialog.setTitle(int) resolves the string and then calls this method, so titles given as
        // resource ids end up here too.
        titleView.setText(title);
    }

    public interface OnClickListener {
        void click(DialogBase dialog, View v);
    }
}
