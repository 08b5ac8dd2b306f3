/*
 * Shows the person center's gift list with two tabs: all gifts and gifts already claimed. Data
 * arrives from the caller through addDataToFragment or backToFragment, or from a server request
 * made when a tab is clicked. That reply comes back on mGiftHandler, which refreshes the adapter,
 * forwards the raw data to the person-center handler and, on the claimed tab, filters the list to
 * claimed gifts. mSelectGiftType is the tab state shared by all these paths. Clicking a row
 * replaces the container's content with the gift detail view.
 */
package com.solsavio.mobile.personcenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.base.GrLinearLayout;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.personcenter.fragment.adapter.GrGiftFragmentAdapter;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.sdk.net.model.GiftFragmentJBean;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.statistics.util.Util;

import java.util.ArrayList;
import java.util.List;

public class GrPersonCenterFrgmentGift extends GrLinearLayout implements
		AdapterView.OnItemClickListener{
	/** 礼包全部*/
	public static final int GIFTTYPE_ALL = 1001;
	/** 已领礼包*/
	public static final int GIFTTYPE_ALREADY = 1000;
	/**
	 * Shared instance, rebuilt when getInstance is given a different context.
	 */
	private static GrPersonCenterFrgmentGift mPersonCenterFrgmentGift; 
	private RadioButton mAllGift,mAlreadyGift;
	private LinearLayout mLLgetGift;
	private ListView mGiftListView;
	private Activity mActivity;
	/**
	 * Static, so the last gift data received is kept across instances.
	 */
	private static GiftFragmentJBean mGiftBean;
	private List<GiftFragmentJBean.GiftDatas> mDataList, mAlreadyGiftList;
	private GrGiftFragmentAdapter mAdapter;
	private Handler mPersonHandler;
	private RelativeLayout mFragment;
	
	public GrPersonCenterFrgmentGift(Context context) {
		super(context);
	}
	
	public static GrPersonCenterFrgmentGift getInstance(Context context){
		if (mPersonCenterFrgmentGift == null || mPersonCenterFrgmentGift.getContext() != context) {
			mPersonCenterFrgmentGift = new GrPersonCenterFrgmentGift(
					context);
		}
		if (mPersonCenterFrgmentGift.getParent()!= null) {
			Log.i("gift parent = "+ mPersonCenterFrgmentGift.getParent());
			ViewGroup parent = (ViewGroup) mPersonCenterFrgmentGift.getParent();
			Log.i("gift parent group = "+ parent);
			// The single instance must have no parent before it can be added to another container.
			// This also clears the parent's other children.
			parent.removeAllViews();
		}
		return mPersonCenterFrgmentGift;
	}
	
	private Handler mGiftHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// A reply without an object is ignored, so the loading layout stays visible.
			if (msg.obj != null) {
				mGiftListView.setVisibility(View.VISIBLE);
				mLLgetGift.setVisibility(View.GONE);
				mGiftBean = (GiftFragmentJBean) msg.obj;
				mDataList = mGiftBean.getData();
				// The full list goes to the adapter first. It is replaced below by the filtered
				// list when the claimed tab is selected.
				mAdapter.addData(mDataList, mActivity, mSelectGiftType, mPersonHandler, mFragment);
				
				Message obtainMsg = mPersonHandler.obtainMessage();
				obtainMsg.what = 10016;
				obtainMsg.obj = msg.obj;
				// Forwards the unfiltered reply to the person-center handler as message 10016.
				mPersonHandler.sendMessage(obtainMsg);
				
				switch (mSelectGiftType) {
				case GIFTTYPE_ALREADY:
					mDataList = getAlreadyGift(mAlreadyGiftList, mGiftBean.getData());
					break;
				default:
					break;
				}
				mAdapter.changeData(mDataList,mSelectGiftType, mPersonHandler, mFragment);
			}
		}
		
	};
	
	/**
	 * 获取已领礼包列表
	 * @param list
	 * @param data
	 * @return
	 */
	private List<GiftFragmentJBean.GiftDatas> getAlreadyGift(List<GiftFragmentJBean.GiftDatas> list, List<GiftFragmentJBean.GiftDatas> data){
		 // The list argument is never read; a new list is built on each call. For example, gifts
		 // whose had flags are 1, 0, 1 give a list of the first and third. An empty input gives an
		 // empty list.
		 list = new ArrayList<GiftFragmentJBean.GiftDatas>();
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getHad() == 1) {
				list.add(data.get(i));
			}
		}
		return list;
	}
	
	private final String PATH = "/SolsavioDownload/";
	
	/**
	 * Holds 0 until the first addDataToFragment, which defaults it to GIFTTYPE_ALL. After that
	 * only tab clicks change it, so the chosen tab survives later refreshes.
	 */
	private int mSelectGiftType;
	
	public void addDataToFragment(GiftFragmentJBean giftBean, Handler personHandler, Activity activity, RelativeLayout fragment){
		mGiftBean = giftBean;
		mPersonHandler = personHandler;
		mActivity = activity;
		mFragment = fragment;
		mDataList = mGiftBean.getData();
		if (mSelectGiftType == 0) {
			mSelectGiftType = GIFTTYPE_ALL;
		}
		if (mSelectGiftType == GIFTTYPE_ALREADY) {
			mDataList = getAlreadyGift(mAlreadyGiftList, mGiftBean.getData());
		}
		// The adapter is created once and attached to the list view, which needs bindLayout to
		// have run. Later calls only swap its data.
		if (mAdapter != null) {
			mAdapter.changeData(mDataList, mSelectGiftType, mPersonHandler, mFragment);
		}else{
			mAdapter = new GrGiftFragmentAdapter(mGiftHandler, mPersonHandler, mFragment);
			mGiftListView.setAdapter(mAdapter);
			mAdapter.addData(mDataList, activity, mSelectGiftType, personHandler, fragment);
		}
	}
	
	/**
	 * 返回刷新礼包Fragment，以返回已领礼包界面
	 * @param giftBean
	 * @param personHandler 
	 * @param activity
	 * @param fragment
	 */
	public void backToFragment(GiftFragmentJBean giftBean, Handler personHandler, Activity activity, RelativeLayout fragment){
		mGiftBean = giftBean;
		mPersonHandler = personHandler;
		mActivity = activity;
		mFragment = fragment;
		mDataList = mGiftBean.getData();
		if (mSelectGiftType == GIFTTYPE_ALREADY) {
			mDataList = getAlreadyGift(mAlreadyGiftList, mGiftBean.getData());
		}
		// Expects addDataToFragment to have created the adapter earlier. The current tab decides
		// whether the full list or the claimed list is shown.
		mAdapter.changeData(mDataList, mSelectGiftType, mPersonHandler, mFragment);
	}
	
	@Override
	public View bindLayout(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.gr_personcenter_gift_fragment, null);
		mGiftListView = (ListView) view.findViewById(R.id.gr_listview_fragment_gift);
		mAllGift = (RadioButton) view.findViewById(R.id.gr_rbtn_gift_allgift);
		mAlreadyGift = (RadioButton) view.findViewById(R.id.gr_rbtn_gift_alreadygift);
		mLLgetGift = (LinearLayout) view.findViewById(R.id.gr_ll_getgiftdata);
		mGiftListView.setOnItemClickListener(this);
		mAllGift.setOnClickListener(this);
		mAlreadyGift.setOnClickListener(this);
		// Re-selecting the claimed tab after a rebuild fires onClick, which requests fresh data
		// for that tab.
		if (mSelectGiftType == GIFTTYPE_ALREADY) {
			mAlreadyGift.performClick();
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// The list is hidden and the loading layout shown until mGiftHandler handles the reply.
		mGiftListView.setVisibility(View.GONE);
		mLLgetGift.setVisibility(View.VISIBLE);
		SystemService.getInstance().getGiftData(GrBaseInfo.gAppId,
				Util.getDeviceParams(mActivity.getBaseContext()), mGiftHandler,
				10007, -10000,
				GrBaseInfo.gSessionObj.getSessionid(), 
				GrAPI.getInstance().grGetAccount(mActivity),
				GrAPI.getInstance().grGetUid(),
				GrBaseInfo.gChannelId);
		// Records which tab was clicked. mGiftHandler reads this value when it handles the reply
		// to the request above.
		if (v == mAllGift) {
			mSelectGiftType = GIFTTYPE_ALL;
		}
		if (v == mAlreadyGift) {
			mSelectGiftType = GIFTTYPE_ALREADY;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The icon is read from a file named after the game id plus "gift" under SolsavioDownload
		// on external storage; for game id 12 that is SolsavioDownload/12gift. decodeFile returns
		// null when the file is missing or unreadable, and the detail view then shows no icon.
		String filePath = mDataList.get(position).getGame_id()+"gift";
		Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() +
				"/SolsavioDownload/"+ filePath);
		GrGiftFragmentDetail.getInstance(mActivity).addDataToFragment(mDataList.get(position), bitmap, mSelectGiftType, mPersonHandler, mActivity);
		// Replaces the container's content with the detail view, whose back button reports through
		// mPersonHandler.
		mFragment.removeAllViews();
		mFragment.addView(GrGiftFragmentDetail.getInstance(mActivity));
		
	}
}
