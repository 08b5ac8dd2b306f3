/*
 * Shows a customer-service panel as a small dialog that can dial a configured phone number or open
 * an online-service dialog in mode 1 or mode 2, where mode 2 first checks that the QQ client is
 * installed. The base class calls bindLayout to inflate the view, initView to find and wire the
 * views, and updata to fill in the version, logo and phone text. onClick tells the clicked view
 * apart by comparing it with the stored fields. A static instance is shared through getInstance,
 * and the close button dismisses that shared instance.
 */
package com.solsavio.mobile.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.mobile.widget.view.GrOnlineServiceDialog;
import com.solsavio.statistics.util.ToastUtils;
import com.solsavio.statistics.util.Util;

public class GrKeFuDialog extends GrSmallDialog {

    private static final String TAG = "GrKeFuDialog";
    /**
     * Shared across getInstance calls and replaced whenever a different Activity is passed in.
     */
    private static GrKeFuDialog instance;
    private ImageView mLogo;
    private ImageView mBackBtn;
    private ImageView mCloseBtn;
    private LinearLayout mPhoneLayout;
    private LinearLayout mOnlineLayout;
    private LinearLayout mQQOnlineLayout;
    private TextView mPhoneText;
    /**
     * Set only when the configured number is non-empty; an empty value leaves it unchanged.
     */
    private String mPhone;
    private TextView mVersionText;
    public GrKeFuDialog(Activity act) {
        super(act);
    }

    /**
     * Lazily creates one shared dialog, and a new one when called with another Activity, so the
     * instance is always bound to the Activity it was last given.
     */
    public static GrKeFuDialog getInstance(Activity act) {
        if (null == instance || instance.getActivity() != act) {
            instance = new GrKeFuDialog(act);
        }
        return instance;
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {

        // Inflated with a null root, so no parent layout params are applied here.
        View contentView = inflater.inflate(R.layout.gr_kefu, null);
        Log.i(TAG, "onCreate");
        return contentView;
    }

    @Override
    protected void initView(View contentView) {
        mLogo = (ImageView) contentView.findViewById(R.id.gr_dialog_title_bar_button);
        mBackBtn = (ImageView) contentView.findViewById(R.id.gr_dialog_title_bar_button_left);
        mCloseBtn = (ImageView) contentView.findViewById(R.id.gr_dialog_title_bar_button_right);
        mPhoneLayout = (LinearLayout) contentView.findViewById(R.id.gr_kefu_phone_layout_dialog);
        mOnlineLayout = (LinearLayout) contentView.findViewById(R.id.gr_kefu_online_layout_dialog);
        mQQOnlineLayout = (LinearLayout) contentView.findViewById(R.id.gr_kefu_qqonline_layout_dialog);
        mPhoneText = (TextView) contentView.findViewById(R.id.gr_kefu_phone_tv_dialog);
        mVersionText= (TextView) contentView.findViewById(R.id.gr_kefu_sdkversion);
        // The close button is shown and the back button is hidden, so the only way out from the
        // title bar is closing.
        mCloseBtn.setVisibility(View.VISIBLE);
        mBackBtn.setVisibility(View.GONE);

        // All four views share this listener, and onClick separates them by reference.
        mCloseBtn.setOnClickListener(this);
        mPhoneLayout.setOnClickListener(this);
        mOnlineLayout.setOnClickListener(this);
        mQQOnlineLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseBtn) {
            // Closes through the static instance; the null check covers the case where getInstance
            // was never called.
            if (null != instance) {
                instance.dismiss();
            }
        }
        // These are separate ifs, not else-ifs, but a view can match at most one of the fields.
        if (v == mPhoneLayout) {
            try{
                // An empty configured number shows a toast. Otherwise ACTION_DIAL opens the dialer
                // prefilled with "tel:" plus the number. Any exception, such as no app being able
                // to handle the intent, is caught and printed.
                if(ImageUtils.getStringKeyForValue(getActivity(), "solsavio_kfaddress_phonenum").equals("")){
                    ToastUtils.toastShow(getActivity(), "敬请期待");
                }else{
                getActivity().startActivity(
                        new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + ImageUtils.getStringKeyForValue(getActivity(), "solsavio_kfaddress_phonenum"))));
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (v == mOnlineLayout) {
            new GrOnlineServiceDialog(getActivity(), 1).show();
        }

        if (v == mQQOnlineLayout) {
            // Mode 2 opens only when the client check passes; otherwise only a toast is shown.
            if (!ImageUtils.isQQClientAvailable(getActivity())) {
                ToastUtils.toastShow(getActivity(), "请安装QQ");
            }else{
                new GrOnlineServiceDialog(getActivity(), 2).show();
            }
        }
    }

    @Override
    public void onStart() {
        // Passes 0.9 and 0.9 to the base class's sizing overload.
        onStart(0.9, 0.9);
    }

    @Override
    protected void updata(View v) {
        // The version text is shown with a "Y" prefix.
        mVersionText.setText("Y" + GrAPI.getInstance().getVersion());

        // The logo is replaced only when the meta-data value is exactly 1; any other value keeps
        // the layout's image.
        if (Util.getIntFromMateData(getActivity(), "SOLSAVIO_LOGO_SHOW") == 1) {
            mLogo.setImageResource(R.drawable.gr_login_logo_tab);
        }

        // An empty configured number clears the text instead of showing a stale value.
        if(ImageUtils.getStringKeyForValue(getActivity(), "solsavio_kfaddress_phonenum").equals("")){
            mPhoneText.setText("");
        } else{
            mPhone = ImageUtils.getStringKeyForValue(getActivity(),"solsavio_kfaddress_phonenum");
            mPhoneText.setText(mPhone);
        }
    }

}
