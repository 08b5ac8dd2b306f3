/*
 * List adapter for gifts. The owning fragment supplies the list, the gift type and the handlers
 * through addData or changeData; both replace the current data and redraw the list. Each row's
 * button opens GrGetGiftCodeDialog. Claimable rows pass mGiftHandler, and closing that dialog
 * sends a new gift-data request whose reply also goes to mGiftHandler. Viewing rows pass no
 * handler and send no request on close.
 */
package com.solsavio.mobile.personcenter.fragment.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.dialog.common.GrGetGiftCodeDialog;
import com.solsavio.mobile.personcenter.fragment.GrPersonCenterFrgmentGift;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.sdk.net.model.GiftFragmentJBean;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.statistics.util.Util;

import java.util.List;

/**
 * 礼包列表：每行名称、剩余数量、截止日期和一个按钮；
 * 全部礼包里未领取的显示“领取”，其余显示“查看”。第n行就是list.get(n)。
 */
public class GrGiftFragmentAdapter extends BaseAdapter {

	private List<GiftFragmentJBean.GiftDatas> mList;
	private Activity mActivity;
	private int mGiftType;
	/**
	 * Handler passed to the claim dialog and to the refresh request, so it receives both replies.
	 */
	private Handler mGiftHandler;
	private Handler mPersonHandler;
	private RelativeLayout mFragment;

	public GrGiftFragmentAdapter(Handler giftHandler, Handler personHandler, RelativeLayout fragment) {
		mGiftHandler = giftHandler;
		mPersonHandler = personHandler;
		mFragment = fragment;
	}

	/**
	 * The only place mActivity is set. The click handlers and the refresh request depend on it, so
	 * this must be called before rows are tapped.
	 */
	public void addData(List<GiftFragmentJBean.GiftDatas> list, Activity activity, int giftType,
			Handler personHandler, RelativeLayout fragment) {
		mActivity = activity;
		changeData(list, giftType, personHandler, fragment);
	}

	public void changeData(List<GiftFragmentJBean.GiftDatas> list, int giftType, Handler personHandler,
			RelativeLayout fragment) {
		mList = list;
		mGiftType = giftType;
		mPersonHandler = personHandler;
		mFragment = fragment;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows zero rows instead of throwing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds check. The ListView only asks for positions below getCount.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// New rows are inflated once and their views stored in a Holder tag. Recycled rows
			// reuse the Holder and skip findViewById.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gr_gift_item, parent, false);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.gr_gift_item_name);
			holder.num = (TextView) convertView.findViewById(R.id.gr_gift_item_num);
			holder.date = (TextView) convertView.findViewById(R.id.gr_gift_item_date);
			holder.button = (Button) convertView.findViewById(R.id.gr_gift_item_btn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final GiftFragmentJBean.GiftDatas datas = mList.get(position);
		holder.name.setText(datas.getName());
		holder.num.setText("剩余：" + datas.getNum());
		holder.date.setText("截止日期：" + datas.getE_date());
		// For example, in the all-gifts tab a gift with had == 0 shows 领取, while had == 1, or any
		// other tab, shows 查看.
		final boolean canClaim = mGiftType == GrPersonCenterFrgmentGift.GIFTTYPE_ALL && datas.getHad() != 1;
		holder.button.setText(canClaim ? "领取" : "查看");
		// A new listener is attached on every bind, so a recycled row never acts on the previous
		// gift.
		holder.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canClaim) {
					// 传入非空handler，礼包码框才会去领取礼包码
					GrGetGiftCodeDialog dialog = new GrGetGiftCodeDialog(mActivity, datas, mGiftHandler);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							// 领取后刷新列表，礼包显示为已领取（结果由礼包页的handler处理）
							SystemService.getInstance().getGiftData(GrBaseInfo.gAppId,
									Util.getDeviceParams(mActivity), mGiftHandler, 10007, -10000,
									GrBaseInfo.gSessionObj.getSessionid(),
									GrAPI.getInstance().grGetAccount(mActivity),
									GrAPI.getInstance().grGetUid(), GrBaseInfo.gChannelId);
						}
					});
					dialog.show();
				} else {
					// View-only branch: no handler is passed and no refresh is sent when the
					// dialog closes.
					new GrGetGiftCodeDialog(mActivity, datas, null).show();
				}
			}
		});
		return convertView;
	}

	/**
	 * Row view cache kept in each convertView's tag.
	 */
	class Holder {
		TextView name;
		TextView num;
		TextView date;
		Button button;
	}
}
