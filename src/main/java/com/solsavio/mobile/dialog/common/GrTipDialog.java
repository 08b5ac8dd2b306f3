/*
 * A two-button prompt that shows the given message. Confirm dismisses the dialog and sends the
 * caller's handler a bare message whose what is 10020 when tipType is 1 and 10019 for any other
 * tipType. Cancel only dismisses. A tipType of 1 also relabels both buttons with verification
 * wording.
 */
package com.solsavio.mobile.dialog.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solsavio.mobile.base.GrDialog;
import com.solsavio.mobile.base.R;

/**
 * 提示对话框
 *
 */
public class GrTipDialog  extends GrDialog {

    private String msg;
    /**
     * Used only on confirm and without a null check, so it must be non-null if confirm can be
     * clicked.
     */
    private Handler handler;
    private int tipType = 0;

    public GrTipDialog(Activity activity,String msg,Handler handler,int tipType){
        super(activity, R.style.gr_LoginDialog_red);
        this.msg = msg;
        this.handler = handler;
        this.tipType = tipType;
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gr_tip_dialogfragment, null);
    }

    @Override
    protected void initView(View contentView) {

    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Landscape uses 55% of each dimension: 1920x1080 gives 1056x594. Portrait uses 85% of the
        // width and 37.5% of the height: 1080x1920 gives 918x720.
        if(width > height){
            getWindow().setLayout((int)(width * 0.55), (int)(height * 0.55));
        } else {
            getWindow().setLayout((int)(width * 0.85), (int)(height * 0.375));
        }
    }

    @Override
    protected void updata(View contentView) {
        TextView tv = (TextView) contentView.findViewById(R.id.gr_tip_dialogfragment_msg);
        tv.setText(msg);
        final Button cancel = (Button) contentView.findViewById(R.id.gr_tip_dialogfragment_cancel_btn);
        Button confirm = (Button) contentView.findViewById(R.id.gr_tip_dialogfragment_confirm_btn);
        // Any tipType other than 1 keeps the button labels from the layout.
        if(tipType == 1){
            confirm.setText("立刻认证");
            cancel.setText("取消认证");
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the message is sent. The receiver gets only the
                // what code, with no arguments or payload.
                dismiss();
                if(tipType == 1){
                    Message ms = new Message();
                    ms.what = 10020;
                    handler.sendMessage(ms);
                }else {
                    Message ms = new Message();
                    ms.what = 10019;
                    handler.sendMessage(ms);
                }
            }
        });
    }
}
