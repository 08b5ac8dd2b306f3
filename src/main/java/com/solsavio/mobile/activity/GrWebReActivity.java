/*
 * Hosts an H5 payment page in a full-screen WebView and hands wallet-app links off to external
 * apps. When the user leaves, it asks the server for the order's payment state and then closes.
 * onCreate reads the pay URL, order id, background choice and optional referer from the Intent,
 * configures the WebView and loads the page. The back key, the close button and the JS bridge
 * (wired after each page load) all lead to payCallback, which shows a blocking dialog and queries
 * PayService on a pool thread. onGrRequestFinished maps the answer to a result code, posts it to
 * the static handler that reports it to the SDK listener, and finishes the activity.
 */
package com.solsavio.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavio.game.sdk.connect.GrConnectSDK;
import com.solsavio.game.sdk.utils.GRHttpUtils;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.custom.GrProgressDialog;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.sdk.net.GrRequestCallback;
import com.solsavio.sdk.net.service.PayService;
import com.solsavio.statistics.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GrWebReActivity extends Activity implements GrRequestCallback {
    // 支付结果回调码
    private static final int PAY_SUCCESS = -62;
    private static final int PAY_CALLBACK = -61;

    /**
     * Intent extra keys read in onCreate.
     */
    private final String ORDER_ID = "order_id";
    private final String PAY_URL = "pay_url";

    private final String WEIXIN_H5 = "weixin_h5";

    private final String REFERER_URL = "referer_url";

    private final String BACKGROUND = "bg";
    private final String BACKGROUND_ALIPAY = "alipay";
    private final String PAY_WX = "weixin:";
    private final String PAY_ALIPAY = "alipays://";
    private final String CLOSE = "close";

    private WebView mWeb_Recharge;
    private RelativeLayout mRelativeLayout;
    private String mPath;
    /**
     * Background selector from the Intent; the value "wei" makes onPageFinished wire the page's
     * first button to the close bridge.
     */
    private String mSelectBgStr = "";
    private int mCnt;
    private String mPayWay;
    private String mRefererUrl;
    private TextView mTextBtnClose;

    private String mOrderId;

    // 是否已发起支付结果查询
    private boolean mIsCallBack = false;

    /**
     * Dialog shown during the payment-state query; it is null whenever no query dialog exists,
     * which showProgressDialog relies on.
     */
    private GrProgressDialog loadingDialog = null;

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gr_web_recharge);
        Intent intent = getIntent();

        mPath = intent.getStringExtra(PAY_URL);
        mOrderId = intent.getStringExtra(ORDER_ID);

        mSelectBgStr = intent.getStringExtra(BACKGROUND);

        mPayWay = intent.getStringExtra(WEIXIN_H5);
        mRefererUrl = intent.getStringExtra(REFERER_URL);
        // 初始化控件
        mWeb_Recharge = (WebView) findViewById(R.id.gr_web_recharge);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.gr_web_recharge_layout);
        mTextBtnClose = (TextView) findViewById(R.id.gr_web_recharge_close);

        mWeb_Recharge.setBackgroundColor(Color.TRANSPARENT);

        mTextBtnClose.setVisibility(View.VISIBLE);

        // This dialog is only ever dismissed, by cancelProgressdialog, right before handing a URL
        // to a wallet app.
        mProgressdialog = new GrProgressDialog( this, android.R.style.Theme_Dialog,"加载中...");
        // With bg "alipay" only the layout is made visible and keeps its own background until
        // onPageFinished hides it; any other value gives the layout a black background.
        if (!intent.getStringExtra(BACKGROUND).equals(BACKGROUND_ALIPAY)) {
            Log.i(BACKGROUND, "enter ");
            mWeb_Recharge.setVisibility(View.VISIBLE);
            mRelativeLayout.setBackgroundResource(R.color.gr_black);
        } else
            mRelativeLayout.setVisibility(View.VISIBLE);
        // The WebView is made visible on both branches.
        mWeb_Recharge.setVisibility(View.VISIBLE);
        mWeb_Recharge.getSettings().setJavaScriptEnabled(true);
        mWeb_Recharge.getSettings().setJavaScriptCanOpenWindowsAutomatically(
                true);
        mWeb_Recharge.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWeb_Recharge.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWeb_Recharge.getSettings().setLoadsImagesAutomatically(true);
        mWeb_Recharge.getSettings().setDomStorageEnabled(true);
        // 缓存目录
        String cacheDirPath = getFilesDir().getAbsolutePath() + "/cache/";
        mWeb_Recharge.getSettings().setAppCachePath(cacheDirPath);
        // 设置最大缓存容量
        mWeb_Recharge.getSettings().setAppCacheMaxSize(20 * 1024 * 1024);
        mWeb_Recharge.getSettings().setAppCacheEnabled(true);

        // When the referer extra is present, the first load carries it as a Referer header;
        // otherwise the page loads without extra headers.
        if (mRefererUrl != null) {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", mRefererUrl);

            mWeb_Recharge.loadUrl(mPath, extraHeaders);// 根据URL加载H5支付页面
        } else {
            mWeb_Recharge.loadUrl(mPath);// 根据URL加载H5支付页面
        }
        // 注册供网页调用的 JS 接口
        mWeb_Recharge.addJavascriptInterface(new JavascriptInterfaces(this),
                "imagelistner");

        // 设置Web视图客户端
        mWeb_Recharge.setWebViewClient(new SampleWebViewClient());

        // The click only posts payCallback; a query already in progress makes it do nothing.
        mTextBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        payCallback();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both back paths clear the WebView background before the query, using setBackground on
        // newer API levels and setBackgroundDrawable otherwise.
        if (Build.VERSION.SDK_INT > 16)
            mWeb_Recharge.setBackground(null);
        else
            mWeb_Recharge.setBackgroundDrawable(null);
        Log.e("onBackPressed payCallback()");
        payCallback();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("solsavio", "OnKeyDown:" + keyCode);
        // Back is consumed here and routed to payCallback instead of closing the activity
        // directly.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:// 捕获返回事件
                if (Build.VERSION.SDK_INT > 16)
                    mWeb_Recharge.setBackground(null);
                else
                    mWeb_Recharge.setBackgroundDrawable(null);
                Log.e("onKeyDown payCallback()");
                payCallback();
                break;

        }
        // 只拦截返回键，音量等其他按键交给系统
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * 注意：
     * 1.JS,Java 调用时方法名不能够为被混淆
     * public 所修饰的内部方法：
     * @JavascriptInterface -- sdk17版本以上加上注解
     */
    public class JavascriptInterfaces {

        /**
         * Stored but not used; both bridge methods act on the outer activity.
         */
        private Context context;

        /**
         * 提供一个含参的构造函数
         * @param c
         */
        public JavascriptInterfaces(final Context c) {
            this.context = c;
        }

        /**
         * 监听点击网页链接后触发
         * @param img
         */
        @JavascriptInterface
        public void openImage(final String img) {
            // Bridge calls arrive on a WebView background thread, so the work is posted to
            // mHandler's looper; the img argument is ignored.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    payCallback();
                }
            });
        }

        /**
         * 关闭此页面的方法
         */
        @JavascriptInterface
        public void close() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    payCallback();
                }
            });

        }
    }

    private class SampleWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.i("solsavio", "url : " + url);

            // Returning true stops the WebView from loading wallet-scheme URLs itself; the URL
            // goes to whichever app handles ACTION_VIEW for it, and a failed start, such as no app
            // installed, is only logged.
            if (parseAlipayScheme(url)) {
                try {
                    cancelProgressdialog();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith(PAY_WX)) {
                // 跳转到微信 app
                try {
                    cancelProgressdialog();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                Log.i("solsavio", "wx times :" + mCnt);
                // Any other URL falls back to the default handling, so the WebView loads it
                // normally.
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        /**
         * 通过Uri判断是否是支付宝的支付url
         * @param url
         * @return
         */
        private boolean parseAlipayScheme(String url) {
            if (url.contains(PAY_ALIPAY)) // alipays://
                return true;
            else
                Log.i("pay", "return fasle ");
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            // 加载js方法,匹配HTML5中的方法

            openImage();
            if (mSelectBgStr.equals("wei"))
                closewft();
            // Hides the layout once any page has finished loading.
            mRelativeLayout.setVisibility(View.GONE);
        }
    }

    // 加载js方法
    private void openImage() {
        // Makes a click on the page's first anchor call the bridge's openImage, which ends in
        // payCallback; on a page with no anchor the script stops with an error and nothing is
        // wired.
        mWeb_Recharge
                .loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"a\");objs[0].onclick=function(){window.imagelistner.openImage(this.src);  }})()");
    }

    private void closewft() {
        // Does the same for the first button element, routing its click to the bridge's close
        // method.
        mWeb_Recharge
                .loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"button\");objs[0].onclick=function(){window.imagelistner.close();}})()");
    }

    /**
     *  handler 主线程回调支付结果
     */
    private static Handler mHandler = new Handler() {
        // Runs on the looper of the thread that loads the class, forwarding both result codes to
        // the SDK's callback listener; any other what value is ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_SUCCESS:
                    GrConnectSDK.getInstance().getCallBackListener().onPayResult(
                            PAY_SUCCESS);
                    break;
                case PAY_CALLBACK:
                    GrConnectSDK.getInstance().getCallBackListener().onPayResult(
                            PAY_CALLBACK);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void payCallback() {
        if (!mIsCallBack) {
            mIsCallBack = true;
            showProgressDialog(GrWebReActivity.this, "正在完成支付");
            // The network call runs on the pool thread. The game id comes from the manifest
            // meta-data SOLSAVIO_GAME_ID and is turned into a string, and the activity itself
            // receives the answer.
            SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {

                    PayService.getInstance().getOrderPayState(mOrderId, GRHttpUtils.getIntFromMateData(GrWebReActivity.this, "SOLSAVIO_GAME_ID") + "", "check_pay_state", GrWebReActivity.this);
                }
            });
        }
    }

    @Override
    public void onGrRequestFinished(String cmd, Object result) {
        // Only check_pay_state is handled; any other cmd leaves the dialog and the activity
        // untouched.
        if (cmd.equals("check_pay_state")) {
            String retStr = (String) result;
            hideProgressDialog(GrWebReActivity.this);
            // Example: {"ret":1,"state":1,"msg":"ok"} gives PAY_SUCCESS and a toast "ok", and
            // {"ret":1,"state":0} gives PAY_CALLBACK. A null or non-JSON answer also gives
            // PAY_CALLBACK. JSON that fails to parse becomes an empty object, so ret reads 0 and
            // PAY_CALLBACK is sent.
            if (retStr != null && retStr.startsWith("{")) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(retStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonObject = new JSONObject();
                }
                int ret = jsonObject.optInt("ret");
                int state = jsonObject.optInt("state");
                String msg = jsonObject.optString("msg");
                if (ret == 1) {
                    if (state == 1) {
                        mHandler.sendEmptyMessage(PAY_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(PAY_CALLBACK);
                    }
                    if (msg == null) {
                        return;
                    }
                    // optString yields "" for a missing key, so the toast appears only when the
                    // server sent a non-empty msg.
                    if (!msg.equals("")) {
                        ToastUtils.toastShow(GrWebReActivity.this, msg);
                    }
                } else {
                    mHandler.sendEmptyMessage(PAY_CALLBACK);
                }
            } else {
                // 查不到订单状态时也告诉游戏未确认
                mHandler.sendEmptyMessage(PAY_CALLBACK);
            }
            // Clears the guard and closes the page; the game learns the outcome only through the
            // handler message sent above.
            mIsCallBack = false;
            finish();
        }
    }

    /**
     * Any exception from dismiss is swallowed so a URL hand-off is never blocked by the dialog.
     */
    private void cancelProgressdialog() {
        try {
            if (mProgressdialog != null && mProgressdialog.isShowing()) {
                mProgressdialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Dialog mProgressdialog = null;

    /**
     * At most one query dialog exists: a call while one is showing does nothing, and its msg is
     * ignored. The dialog cannot be cancelled by back or an outside touch, so it stays until
     * hideProgressDialog.
     */
    public void showProgressDialog(Activity ctx, String msg) {
        if (loadingDialog == null) {
            loadingDialog = new GrProgressDialog(ctx, android.R.style.Theme_Dialog, msg);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            loadingDialog.show();
        }
    }

    /**
     * Dismisses the dialog and drops the reference, so the next showProgressDialog builds a fresh
     * one.
     */
    public void hideProgressDialog(Activity ctx) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
