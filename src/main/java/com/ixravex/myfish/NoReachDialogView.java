/*
 * A ConstraintLayout that inflates the no-network dialog layout into itself and exposes its single
 * refresh button. initView must run before setOnClickRefreshButtonListener, since the button field
 * is only set there.
 */
package com.ixravex.myfish;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class NoReachDialogView extends ConstraintLayout {

    private Button buttonReFresh;


    public NoReachDialogView(Context context) {
        super(context);
    }

    public void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.dialog_noreach, this, true);
        buttonReFresh = findViewById(R.id.singleButton);
    }
    public void setOnClickRefreshButtonListener(View.OnClickListener l){
        buttonReFresh.setOnClickListener(l);
    }
}
