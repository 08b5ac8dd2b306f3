/*
 * Shows a gift code and lets the user copy it to the clipboard. When the gift data arrives with no
 * code, updata shows the "getting" panel. If a Handler was passed in, updata also asks
 * SystemService for the code, with mGiftPopHandler receiving the reply. That reply overwrites
 * mGiftCodeStr and swaps the panels. Because the copy button and the reply handler share
 * mGiftCodeStr, a copy copies whatever code the latest reply set. The dialog is not cancelable, so
 * it closes only through the copy button or a network failure.
 */
package com.solsavio.mobile.dialog.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.base.GrDialog;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.sdk.net.model.GiftCodeJBean;
import com.solsavio.sdk.net.model.GiftFragmentJBean;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.statistics.util.ToastUtils;
import com.solsavio.statistics.util.Util;

/**
 * 领取礼包码对话框
 *
 */
public class GrGetGiftCodeDialog extends GrDialog {

	/**
	 * This dialog's gift code and hd; each dialog keeps its own.
	 */
	private String mGiftCodeStr;
	private String mGiftHDStr;
	
	private Button mBtnCopy;
	private ImageView mIcon ;
	private RelativeLayout mRelat_GettingCode,mRelat_GiftCode,mRelat_GiftTitle;
	private TextView mGiftName,mGiftCode;
	/**
	 * Only decides whether updata sends the code request; the reply goes to mGiftPopHandler, not
	 * to this handler.
	 */
	private Handler mGiftHandler;

	/**
	 * 初始化数据
	 * @param activity
	 * @param datas
	 * @param handler
	 */
	public GrGetGiftCodeDialog(Activity activity, GiftFragmentJBean.GiftDatas datas,Handler handler) {
		super(activity);
		this.mGiftCodeStr = datas.getCode();
		this.mGiftHDStr = datas.getHd();
		this.mGiftHandler = handler;
	}

	@Override
	public View bindLayout(LayoutInflater inflater,
			Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		return inflater.inflate(R.layout.gr_getgiftcode_pop, null);
	}

	/**
	 *  获取视图实例
	 */
	@Override
	protected void initView(View contentView) {
		mRelat_GettingCode = (RelativeLayout) contentView.findViewById(R.id.gr_relat_getgift_getting);
		mRelat_GiftCode =(RelativeLayout) contentView.findViewById(R.id.gr_relat_giftcode);
		mRelat_GiftTitle = (RelativeLayout) contentView.findViewById(R.id.gr_relat_gifttitle);
		mIcon = (ImageView) contentView.findViewById(R.id.gr_img_icon_giftdetail);
		mGiftName = (TextView) contentView.findViewById(R.id.gr_giftname_detail);
		mGiftCode = (TextView) contentView.findViewById(R.id.gr_tv_giftcode);
		mBtnCopy = (Button) contentView.findViewById(R.id.gr_getgiftcode_copy);
		
		// Back presses and outside touches no longer dismiss the dialog, so the copy click and the
		// failure branch of mGiftPopHandler are the only exits.
		setCancelable(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if(width > height){
			// Only the width is scaled, to 75% in landscape and 90% in portrait; the height wraps
			// the content. For example, 1920x1080 gives a width of 1440.
			getWindow().setLayout((int)(width * 0.75), LayoutParams.WRAP_CONTENT);
			Log.i("width = "+width+", height = "+height);
		} else {
			getWindow().setLayout((int)(width * 0.9), LayoutParams.WRAP_CONTENT);
		}
	}

    @Override
    protected void updata(View contentView) {
        // With no code yet, only the "getting" panel shows. When a code is present, the panels
        // keep the visibility the layout inflated with.
        if(mGiftCodeStr == null){
            mRelat_GettingCode.setVisibility(View.VISIBLE);
            mRelat_GiftTitle.setVisibility(View.GONE);
            mRelat_GiftCode.setVisibility(View.GONE);
        }
        mGiftCode.setText(mGiftCodeStr);

        //复制到剪切板
        mBtnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager myClipboard = (ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // Reads mGiftCodeStr at click time, so the clipboard gets the latest value,
                // including one set by a later reply.
                ClipData myClip = ClipData.newPlainText("kkk", mGiftCodeStr);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getActivity(), "复制成功！", Toast.LENGTH_SHORT).show();
                GrGetGiftCodeDialog.this.dismiss();
            }
        });

        //获取礼包码
        if(mGiftHandler != null){
            // -10000 is the message code that mGiftPopHandler treats as a network failure. The
            // request runs whenever a handler was given, even if a code is already present.
            SystemService.getInstance().getGiftCodeData(GrBaseInfo.gAppId,
                    Util.getDeviceParams(getActivity()), mGiftHDStr, GrBaseInfo.gSessionObj
                    .getSessionid(),mGiftPopHandler,
                    10013,
                    -10000,
                    GrAPI.getInstance().grGetAccount(getActivity()), GrAPI.getInstance()
                    .grGetUid(), GrBaseInfo.gChannelId);
        }
    }

    /**
     * 数据回调操作
     */
    private Handler mGiftPopHandler = new Handler() {
		// Replies are handled on the thread that built this Handler. A what of 0 is ignored,
		// -10000 closes the dialog with an error toast, and any other reply with a non-null obj is
		// read as a GiftCodeJBean.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				return;
			} else if (msg.what == -10000) {
				GrGetGiftCodeDialog.this.dismiss();
				ToastUtils.toastShow(getActivity(),"网络异常，领取失败");
			} else if (msg.obj != null) {
				GiftCodeJBean mGiftCodeJBean = (GiftCodeJBean) msg.obj;
				// mGiftCodeStr is overwritten before ret is checked, so even a reply whose ret is
				// not "1" changes the code the copy button uses.
				mGiftCodeStr = mGiftCodeJBean.getCode();
				if (mGiftCodeStr != null) {
					mRelat_GettingCode.setVisibility(View.GONE);
					mRelat_GiftTitle.setVisibility(View.VISIBLE);
					mRelat_GiftCode.setVisibility(View.VISIBLE);
					// The panels switch whenever the reply has a code. The text changes only when
					// ret equals "1"; otherwise it keeps its previous value and a failure toast
					// appears.
					if (mGiftCodeJBean.getRet().equals("1")) {
						mGiftCode.setText(mGiftCodeJBean.getCode());
					} else {
						ToastUtils.toastShow(getActivity(),"领取失败！");
					}
				}
			}
		}
	};
}
