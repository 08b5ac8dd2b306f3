/*
 * Shows a message passed in at construction, with one OK button that dismisses the dialog. The
 * window is always half the screen width and 40% of its height, whatever the orientation: for
 * example, 1080x1920 gives 540x768.
 */
package com.solsavio.mobile.dialog.common;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solsavio.mobile.base.GrDialog;
import com.solsavio.mobile.base.R;

public class GrInterceptDialog extends GrDialog {

    private String msg;

    public GrInterceptDialog(Activity mContext,String msg) {
        super(mContext);
        this.msg = msg;
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gr_pay_intercept, null);
    }

    @Override
    protected void initView(View contentView) {
        // The button is wired in initView because it needs no data. The message text is set later,
        // in updata.
        Button okButton = (Button) contentView.findViewById(R.id.gr_pay_intercept_okButtom);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GrInterceptDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        getWindow().setLayout(((int) (width*0.5)),(int) (height*0.4));
    }

    @Override
    protected void updata(View contentView) {
        TextView tv = (TextView) contentView.findViewById(R.id.gr_pay_intercept_msg);
        tv.setText(msg);
    }
}
