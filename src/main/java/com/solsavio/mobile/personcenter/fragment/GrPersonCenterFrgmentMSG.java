/*
 * Shows the person center's message list and drives its refresh. addData supplies the first list
 * and the person-center handler. Tapping a row opens the message detail view and passes
 * msgHandler, so the detail's mark-read reply comes back here. msgHandler handles two replies:
 * 10015 carries a message list, which updates the adapter and is forwarded to the person-center
 * handler. 10006 reports a mark-read result, and on success it triggers a new list request that is
 * answered as 10015.
 */
package com.solsavio.mobile.personcenter.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.base.GrLinearLayout;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.personcenter.fragment.adapter.GrMsgFragmentAdapter;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.sdk.net.model.AlreadyReadJBean;
import com.solsavio.sdk.net.model.MsgFragmentJBean;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.statistics.util.Util;

import java.util.List;

public class GrPersonCenterFrgmentMSG extends GrLinearLayout implements
		AdapterView.OnItemClickListener {

	private static GrPersonCenterFrgmentMSG mGrPersonCenterFrgmentMSG;
	private ListView mMsgList;
	private Activity mActivity;
	/**
	 * Static, so the last list received through addData is kept across instances.
	 */
	private static MsgFragmentJBean mMsgBeen;
	private GrMsgFragmentAdapter mMsgFragmentAdapter;
	private List<MsgFragmentJBean.Datas> mList;
	private Handler mPersonHandler;
	private RelativeLayout mFragment;

	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10015:
				MsgFragmentJBean msgBeen = (MsgFragmentJBean) msg.obj;
				mList = msgBeen.getData();
				// mMsgFragmentAdapter is created in addData, so a list reply expects addData to
				// have run first.
				mMsgFragmentAdapter.addData(mList);

				Message obtainMsg = mPersonHandler.obtainMessage();
				obtainMsg.what = msg.what;
				obtainMsg.obj = msgBeen;
				// Forwarded under the same code 10015, so the person-center handler receives the
				// refreshed list.
				mPersonHandler.sendMessage(obtainMsg);
				break;
				
			case 10006:
				// Any ret other than 1 leaves the list as it is. On success, a new list request is
				// sent and its reply returns here as 10015.
				if (((AlreadyReadJBean)msg.obj).getRet() == 1) {
					//读取成功或已经读取，刷新消息（只有未读时获取）
					SystemService.getInstance().getMsgData(GrBaseInfo.gAppId,
							Util.getDeviceParams(getContext()), msgHandler,
							10015, -10000,
							GrBaseInfo.gSessionObj.getSessionid(), 
							GrAPI.getInstance().grGetAccount(getContext()),
							GrAPI.getInstance().grGetUid(),
							GrBaseInfo.gChannelId);
				}
				break;
			}
		}
	};

	public GrPersonCenterFrgmentMSG(Activity context) {
		super(context);
		mActivity = context;
	}

	public static GrPersonCenterFrgmentMSG getInstance(Activity context) {
		// A different activity gets a fresh instance instead of reusing views built for an earlier
		// one.
		if (mGrPersonCenterFrgmentMSG == null || mGrPersonCenterFrgmentMSG.getContext() != context) {
			mGrPersonCenterFrgmentMSG = new GrPersonCenterFrgmentMSG(context);
		}
		if (mGrPersonCenterFrgmentMSG.getParent() != null) {
			Log.i("msg parent = " + mGrPersonCenterFrgmentMSG.getParent());
			ViewGroup parent = (ViewGroup) mGrPersonCenterFrgmentMSG
					.getParent();
			Log.i("msg parent group = " + parent);
			// Detaches the single instance from its old container so it can be added again. This
			// also removes that container's other children.
			parent.removeAllViews();

		}
		return mGrPersonCenterFrgmentMSG;
	}

	public void addData(MsgFragmentJBean msgBeen, Handler handler, RelativeLayout fragment) {
		mMsgBeen = msgBeen;
		mPersonHandler = handler;
		mFragment = fragment;
		mList = mMsgBeen.getData();

		// The adapter is created and attached once, which needs bindLayout to have found the list
		// view. Later calls only pass the new list.
		if (mMsgFragmentAdapter == null) {
			mMsgFragmentAdapter = new GrMsgFragmentAdapter();
			mMsgList.setAdapter(mMsgFragmentAdapter);
		}
		mMsgFragmentAdapter.addData(mList);
	}

	@Override
	public View bindLayout(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.gr_personcenter_msg_fragment,
				null);
		mMsgList = (ListView) view
				.findViewById(R.id.gr_listview_fragment_msg);
		
		mMsgList.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The detail's addData needs that view's layout to be bound already. msgHandler is passed
		// so the mark-read reply (10006) returns to this list.
		GrMsgFragmentDetail.getInstance(mActivity).addData(mList.get(position), msgHandler, mPersonHandler);
		mFragment.removeAllViews();
		// Replaces the container's content with the detail view, whose back button sends 100073 to
		// mPersonHandler.
		mFragment.addView(GrMsgFragmentDetail.getInstance(mActivity));
	}
}
