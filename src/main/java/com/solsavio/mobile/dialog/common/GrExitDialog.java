/*
 * Asks the user to confirm leaving. The sure button dismisses the dialog and then reports a fixed
 * code to the GrExitListener given at construction, while the cancel button only dismisses it.
 * onStart sizes the window from the display metrics, so the dialog keeps its proportions in either
 * orientation.
 */
package com.solsavio.mobile.dialog.common;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.solsavio.mobile.base.GrDialog;
import com.solsavio.mobile.base.R;

/**
 * 退出对话框
 */
public class GrExitDialog extends GrDialog {

    /**
     * Invoked directly when the sure button is clicked, so it must be non-null by then.
     */
    private GrExitListener mExitListener;
    private Button mBtnExitSure,mBtnExitCancel;

    public GrExitDialog(Activity activity, GrExitListener exitListener) {
        super(activity);
        this.mExitListener  = exitListener;
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gr_exit_fragment ,null);
    }

    @Override
    protected void initView(View contentView) {
        mBtnExitSure = (Button) contentView.findViewById(R.id.gr_exit_sure);
        mBtnExitCancel = (Button) contentView.findViewById(R.id.gr_exit_cencal);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // In landscape the dialog takes half of each dimension: on a 1920x1080 screen that is
        // 960x540. In portrait it takes 80% of the width and 30% of the height: on 1080x1920 that
        // is 864x576.
        if(width > height){
            getWindow().setLayout((int)(width * 0.5), (int)(height * 0.5));
        } else {
            getWindow().setLayout((int)(width * 0.8), (int)(height * 0.3));
        }
    }

    @Override
    protected void updata(View contentView) {
        // Relies on initView having set both button fields first.
        mBtnExitSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so the listener never runs with the
                // dialog still on screen.
                dismiss();
                mExitListener.exitSuccess(100001); //点击确定回调
            }
        });

        mBtnExitCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GrExitDialog.this.dismiss();
            }
        });
    }

    public interface GrExitListener {
        public void exitSuccess(int code);
    }
}
