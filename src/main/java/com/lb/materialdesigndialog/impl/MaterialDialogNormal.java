/*
 * Adds a message and up to two buttons to the titled dialog. A button stays hidden until it is
 * set; setButton then shows it and forwards its clicks to the caller's listener along with this
 * dialog.
 */
package com.lb.materialdesigndialog.impl;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lb.materialdesigndialog.R;
import com.lb.materialdesigndialog.base.DialogWithTitle;
import com.lb.utils.ViewUtil;

/**
 * MaterialDialogNormal
 * 标题、内容和最多两个按钮；按钮设置后才显示
 */
public class MaterialDialogNormal extends DialogWithTitle {

    private final TextView messageView;

    public MaterialDialogNormal(Context context) {
        super(context, R.layout.dialog_material_normal);
        messageView = ViewUtil.findViewById(contentView, R.id.dialog_message);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setPositiveButton(String text, OnClickListener listener) {
        setButton(R.id.dialog_positive, text, listener);
    }

    public void setNegativeButton(String text, OnClickListener listener) {
        setButton(R.id.dialog_negative, text, listener);
    }

    /**
     * Clicks do not dismiss anything: the listener receives the dialog and has to dismiss it
     * itself. Setting the same button again replaces its text and its listener.
     */
    private void setButton(int id, String text, final OnClickListener listener) {
        Button button = ViewUtil.findViewById(contentView, id);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click(MaterialDialogNormal.this, v);
            }
        });
    }
}
