/*
 * Click listener that shows the dialog GrFloatMenuDialog.getInstance returns for the Activity
 * passed at construction.
 */
package com.solsavio.mobile.floatView.onlistener;

import android.app.Activity;
import android.view.View;

import com.solsavio.mobile.dialog.GrFloatMenuDialog;

/**
 * 点击事件
 */

public class GrFloatMenuOnClick implements View.OnClickListener {
    private Activity activity;

    public GrFloatMenuOnClick(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        GrFloatMenuDialog.getInstance(activity).show();
    }
}
