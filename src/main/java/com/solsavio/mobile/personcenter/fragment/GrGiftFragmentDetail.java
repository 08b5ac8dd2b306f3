/*
 * Shows one gift's details as a reusable view. The gift list calls getInstance, then
 * addDataToFragment with the gift record, its icon bitmap, the list type and the person-center
 * handler, and this view fills its text fields and icon from them. The look-code button opens a
 * gift-code dialog. The back button hands control back through the handler, using message codes
 * that this view does not handle itself. One static instance is kept per activity and is detached
 * from any old parent before it is reused.
 */
package com.solsavio.mobile.personcenter.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavio.mobile.base.GrLinearLayout;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.dialog.common.GrGetGiftCodeDialog;
import com.solsavio.mobile.log.Log;
import com.solsavio.sdk.net.model.GiftFragmentJBean;

public class GrGiftFragmentDetail extends GrLinearLayout{
	
	/**
	 * Shared instance, replaced whenever getInstance receives a different activity.
	 */
	private static GrGiftFragmentDetail mGrGiftFragmentDetail;
	private TextView mGiftName;
	private TextView mgiftSurplusnNum;
	private TextView mGiftDeadLine;
	private TextView mGiftContent;
	private TextView mTv_GetGift;
	private Button mBtn_LookCode;
	private Button mBtn_Back;
	private ImageView mGiftGameIcon;
	private GiftFragmentJBean.GiftDatas mGiftDatas;
	private Handler mPersonHandler;
	private Bitmap mBitmap;
	private Activity mActivity;

	public GrGiftFragmentDetail(Activity activity) {
		super(activity);
		mActivity = activity;
	}
	
	private void findId(View v) {
		mGiftName = (TextView) v.findViewById(R.id.gr_tv_gift_name_detail);
		mgiftSurplusnNum = (TextView) v.findViewById(R.id.gr_tv_gift_surplus_detail);
		mGiftDeadLine = (TextView) v.findViewById(R.id.gr_tv_gift_deadline_detail);
		mGiftContent = (TextView) v.findViewById(R.id.gr_tv_gift_content_detail);
		mTv_GetGift = (TextView) v.findViewById(R.id.gr_tv_gift_getgift_detail);
		
		// Stays hidden until setDataToView uses the gift type to decide whether the code can be
		// viewed.
		mBtn_LookCode = (Button) v.findViewById(R.id.gr_btn_lookforgamecode);
		mBtn_LookCode.setVisibility(View.GONE);
		mBtn_LookCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new GrGetGiftCodeDialog(mActivity, mGiftDatas, null).show();
				// mPersonHandler is set only by addDataToFragment, so this click expects that call
				// to have happened.
				mPersonHandler.sendEmptyMessage(100071);
			}
		});
		mBtn_Back= (Button) v.findViewById(R.id.gr_tv_back_detail);
		mBtn_Back.setText("返回上一页");
		mBtn_Back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mPersonHandler.sendEmptyMessage(100072);
			}
		});
		
		mGiftGameIcon = (ImageView) v.findViewById(R.id.gr_gift_gameicon_detail);
	}
	
	public static GrGiftFragmentDetail getInstance(Activity activity){
		// Comparing the context with the given activity means a new activity gets a fresh view
		// instead of one inflated for an earlier activity.
		if (mGrGiftFragmentDetail == null || mGrGiftFragmentDetail.getContext() != activity) {
			mGrGiftFragmentDetail = new GrGiftFragmentDetail(activity);
		}
		if (mGrGiftFragmentDetail.getParent()!= null) {
			Log.i("gift detail parent = "+ mGrGiftFragmentDetail.getParent());
			ViewGroup parent = (ViewGroup) mGrGiftFragmentDetail.getParent();
			Log.i("gift detail parent group = "+ parent);
			// A view can have only one parent, so the old parent is emptied before the instance is
			// returned for adding elsewhere. This also removes that parent's other children.
			parent.removeAllViews();
		}
		return mGrGiftFragmentDetail;
	}
	
	private void setDataToView(){
		// The views exist only after findId has run from bindLayout. Before that, the data is
		// stored but nothing is drawn.
		if (mGiftDatas == null || mGiftGameIcon == null) {
			return;
		}
		// The all-gifts list hides the look-code button. Any other type, such as GIFTTYPE_ALREADY,
		// shows it.
		if (mGiftType == GrPersonCenterFrgmentGift.GIFTTYPE_ALL) {
			mBtn_LookCode.setVisibility(View.GONE);
		}else {
			mBtn_LookCode.setVisibility(View.VISIBLE);
		}
		mGiftName.setText(mGiftDatas.getName());
		mgiftSurplusnNum.setText(mGiftDatas.getNum());
		mGiftDeadLine.setText("截止日期："+ mGiftDatas.getE_date());
		mGiftContent.setText("\t\t\t"+ mGiftDatas.getContent());
		mTv_GetGift.setText("\t\t\t"+ mGiftDatas.getUsage());
		mGiftGameIcon.setImageBitmap(mBitmap);
	}

	private int mGiftType;


	public GrGiftFragmentDetail addDataToFragment(GiftFragmentJBean.GiftDatas giftDatas,Bitmap bitmap,int giftType, Handler handler, Activity activity){
		mBitmap = bitmap;
		mGiftDatas = giftDatas;
		mGiftType = giftType;
		mPersonHandler = handler;
		mActivity = activity;
		setDataToView();
		// The fields are stored before setDataToView so it can draw them. The returned view is
		// what the caller adds to its container.
		return getInstance(activity);
	}


	@Override
	public View bindLayout(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.gr_gift_fragment_detail, null);
		findId(v);
		return v;
	}
}
