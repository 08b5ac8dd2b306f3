/*
 * Drives one payment attempt. initView wires the close button and three pay-way buttons, and
 * updata fills in the order from GRPayParams. A pay-way tap calls startPay, which shows a progress
 * dialog and places the order on a pool thread. The result returns through onGrRequestFinished
 * with the pay way as tag; on ret 1 it opens GrWebReActivity and closes the dialog. isPaying
 * blocks overlapping orders. isFinished, set by finishPay, lets the listener hear at most one
 * code: 0 after the pay page opens, or -1 when the dialog is dismissed first.
 */
package com.solsavio.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.mobile.GrControlCenter;
import com.solsavio.mobile.SolsaVioCallBackListener;
import com.solsavio.mobile.activity.GrWebReActivity;
import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.custom.CustProgressDialog;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.sdk.net.model.RechargeWebJavaBean;
import com.solsavio.sdk.net.service.PayService;
import com.solsavio.sdk.net.utilss.GrRequestSend;
import com.solsavio.statistics.util.ToastUtils;
import com.solsavio.statistics.util.Util;

/**
 * 平台自有支付：显示订单（商品、角色、金额）和支付方式（微信、支付宝、银联），
 * 选中后向服务器下单取得H5支付地址，交给 GrWebReActivity 完成支付并回调游戏。
 * 由 GrPayControl 每次 new 出来，不是单例。
 */
public class GrPayDialog extends GrSmallDialog {

	private static final String TAG = "GrPayDialog";

	// 即 GrWebReActivity 的 bg 参数："alipay" 保留加载遮罩，"wei" 在页面加载完后挂上 closewft 脚本
	private static final String PAY_WAY_WECHAT = "wei";
	private static final String PAY_WAY_ALIPAY = "alipay";
	/**
	 * Any pay way other than the two above is ordered through UpmpUpload.
	 */
	private static final String PAY_WAY_UPMP = "upmp";

	private SolsaVioCallBackListener.OnPayProcessListener mListener;
	private GRPayParams mParams;
	private ImageView mLogo;
	private ImageView mBackBtn;
	private ImageView mCloseBtn;
	private TextView mProductText;
	private TextView mRoleText;
	private TextView mPriceText;
	private Button mWechatBtn;
	private Button mAlipayBtn;
	private Button mUpmpBtn;
	// 下单请求进行中，防止重复点击
	private boolean isPaying = false;
	// 已经回调过 finishPayProcess
	private boolean isFinished = false;
	private Dialog mProgressdialog = null;

	public GrPayDialog(Activity activity, SolsaVioCallBackListener.OnPayProcessListener listener, GRPayParams params) {
		super(activity);
		mListener = listener;
		// params must not be null: updata and startPay read it without a check.
		mParams = params;
	}

	@Override
	protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.gr_pay, null);
		Log.i(TAG, "onCreate");
		return contentView;
	}

	@Override
	protected void initView(View contentView) {
		mLogo = (ImageView) contentView.findViewById(R.id.gr_dialog_title_bar_button);
		mBackBtn = (ImageView) contentView.findViewById(R.id.gr_dialog_title_bar_button_left);
		mCloseBtn = (ImageView) contentView.findViewById(R.id.gr_dialog_title_bar_button_right);
		mProductText = (TextView) contentView.findViewById(R.id.gr_pay_product_name);
		mRoleText = (TextView) contentView.findViewById(R.id.gr_pay_role_name);
		mPriceText = (TextView) contentView.findViewById(R.id.gr_pay_price);
		mWechatBtn = (Button) contentView.findViewById(R.id.gr_pay_wechat);
		mAlipayBtn = (Button) contentView.findViewById(R.id.gr_pay_alipay);
		mUpmpBtn = (Button) contentView.findViewById(R.id.gr_pay_upmp);
		mCloseBtn.setVisibility(View.VISIBLE);
		// Only the close button is shown; there is no back step.
		mBackBtn.setVisibility(View.GONE);
		// 点外部不关闭，只能用关闭按钮或返回键取消支付
		setCanceledOnTouchOutside(false);

		mCloseBtn.setOnClickListener(this);
		mWechatBtn.setOnClickListener(this);
		mAlipayBtn.setOnClickListener(this);
		mUpmpBtn.setOnClickListener(this);
	}

	@Override
	protected void updata(View contentView) {
		// The logo is set only when SOLSAVIO_LOGO_SHOW is 1; any other value keeps the layout's
		// own image.
		if (Util.getIntFromMateData(getActivity(), "SOLSAVIO_LOGO_SHOW") == 1) {
			mLogo.setImageResource(R.drawable.gr_login_logo_tab);
		}
		mProductText.setText(mParams.getProductName());
		mRoleText.setText(mParams.getRoleName());
		// The price gets the 元 suffix, so a price of 6 shows as "6元".
		mPriceText.setText(mParams.getPrice() + "元");
	}

	@Override
	public void onStart() {
		// GrPayControl 在 show() 之前已按屏幕设好窗口大小，这里不再调整
	}

	@Override
	public void onClick(View v) {
		if (v == mCloseBtn) {
			// Closing without paying reports -1 through dismiss().
			dismiss();
		} else if (v == mWechatBtn) {
			startPay(PAY_WAY_WECHAT);
		} else if (v == mAlipayBtn) {
			startPay(PAY_WAY_ALIPAY);
		} else if (v == mUpmpBtn) {
			startPay(PAY_WAY_UPMP);
		}
	}

	/**
	 * 在线程池里向服务器下单，结果通过 onGrRequestFinished 回到主线程，tag 为支付方式
	 */
	private void startPay(final String payWay) {
		// 订单号由游戏传入（同 XIAOMISDK.pay 的检查）
		if (mParams.getOrderID() == null) {
			ToastUtils.toastShow(getActivity(), "orderid不能为空");
			return;
		}
		if (isPaying) {
			return;
		}
		// Cleared in onGrRequestFinished, so taps on any pay button are ignored until the current
		// order returns.
		isPaying = true;
		mProgressdialog = new CustProgressDialog(getActivity(), R.style.gr_LoginDialog,
				getActivity().getString(R.string.gr_progress_wait));
		mProgressdialog.show();

		// All inputs are read here on the calling thread and captured as finals, so the pool task
		// does not touch the dialog or activity.
		final String appId = GrBaseInfo.gAppId;
		final String appKey = GrBaseInfo.gAppKey;
		final String channelId = GrBaseInfo.gChannelId;
		final String account = GrControlCenter.getInstance().getAccount(getActivity());
		final String agentId = CommonFunctionUtils.getAgentId(getActivity());
		final String siteId = CommonFunctionUtils.getSiteId(getActivity());
		final String serverId = mParams.getServerId();
		final String orderId = mParams.getOrderID();
		final String money = mParams.getPrice() + "";

		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				RechargeWebJavaBean result = null;
				try {
					if (PAY_WAY_WECHAT.equals(payWay)) {
						result = PayService.getInstance().wechatUpload(appId, appKey, serverId, money,
								account, agentId, orderId, siteId, channelId);
					} else if (PAY_WAY_ALIPAY.equals(payWay)) {
						// The alipay call takes siteId before orderId, while the other two take
						// orderId first; keep each argument order as written.
						result = PayService.getInstance().alipayUpload(appId, appKey, serverId, money,
								account, agentId, siteId, orderId, channelId);
					} else {
						result = PayService.getInstance().UpmpUpload(appId, appKey, serverId, money,
								account, agentId, orderId, siteId, channelId);
					}
				} catch (Exception e) {
					// A thrown request leaves result null, which onGrRequestFinished answers with
					// the generic failure toast.
					e.printStackTrace();
				}
				// payWay goes out as the tag and comes back to become the bg extra for the pay
				// page.
				GrRequestSend.doGrRequestFinished(payWay, result, GrPayDialog.this,
						PayService.getMainLoopHandler());
			}
		});
	}

	@Override
	public void onGrRequestFinished(String payWay, Object result) {
		// The progress dialog is closed and isPaying is reset on every result, even one that is
		// then ignored.
		CommonFunctionUtils.cancelDialog(mProgressdialog);
		isPaying = false;
		// 等待下单时支付框已被关闭（已回调 -1），不再拉起支付页
		if (isFinished) {
			return;
		}
		RechargeWebJavaBean bean = (RechargeWebJavaBean) result;
		// Only ret 1 counts as success. Otherwise the dialog stays open so another way can be
		// tried, and the server's msg is shown when present.
		if (bean != null && bean.getRet() == 1) {
			Intent intent = new Intent(getActivity(), GrWebReActivity.class);
			intent.putExtra("pay_url", bean.getPay_url());
			intent.putExtra("order_id", mParams.getOrderID());
			intent.putExtra("bg", payWay);
			getActivity().startActivity(intent);
			// 支付结果由 GrWebReActivity 通过 onPayResult(-62/-61) 回调游戏
			finishPay(0);
			dismiss();
		} else if (bean != null && !TextUtils.isEmpty(bean.getMsg())) {
			ToastUtils.toastShow(getActivity(), bean.getMsg());
		} else {
			ToastUtils.toastShow(getActivity(), "下单失败，请稍后重试");
		}
	}

	/**
	 * 每个支付框只回调一次：0 已交给H5支付页，-1 未支付就关闭
	 */
	private void finishPay(int code) {
		// The flag is set even when the listener is null, so no code is reported later either.
		if (!isFinished) {
			isFinished = true;
			if (mListener != null) {
				mListener.finishPayProcess(code);
			}
		}
	}

	@Override
	public void dismiss() {
		// 关闭按钮、返回键、GrPayControl.clearAllDialog 都走这里
		finishPay(-1);
		super.dismiss();
	}
}
