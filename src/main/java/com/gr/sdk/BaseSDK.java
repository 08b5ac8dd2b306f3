/*
 * Base for a channel SDK wrapper that keeps a small state machine and routes each public call
 * (init, login, logout, exit, pay, extra data) through a log line to an abstract hook that a
 * subclass implements. initSDK loads parameters through getParams before calling init. loginSDK
 * defers to initSDK while the state is below StateInited and resumes the login afterwards through
 * the loginAfterInit flag. Subclasses share one tracked progress dialog.
 */
package com.gr.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.solsavio.game.sdk.GRAddNewCallBack;
import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.GRSDKParams;
import com.solsavio.game.sdk.GRSDKTools;
import com.solsavio.game.sdk.GRUserExtraData;

public abstract class BaseSDK {

    protected SDKState state = SDKState.StateDefault;
    // 是否初始化之后直接登陆
    private boolean loginAfterInit;

    /**
     * Declaration order matters: isInited and isLogined compare ordinals, so StateLogin and
     * StateLogined also count as initialised, and reordering the constants changes both checks.
     */
    public enum SDKState { // SDK状态机
        StateDefault, // 未初始化
        StateIniting, // 正在初始化
        StateInited, // 已经初始化
        StateLogin, // 正在登陆
        StateLogined; // 已经登录
    }

    // 各个平台不一样的参数
    private void parseSDKParams(GRSDKParams g) {
        Log.i("solsavio", "f get params");
        getParams(g);
    }
    protected abstract void getParams(GRSDKParams g);

    // 初始化
    public void initSDK(GRSDKParams params) {
        parseSDKParams(params);
        Log.i("solsavio", "f init sdk");
        init();
        // Relies on init() having moved state to StateInited or later before it returns. The flag
        // is cleared before the nested loginSDK call; if state were still below StateInited, that
        // call would set the flag again and re-enter initSDK.
        if (loginAfterInit) {
            loginAfterInit = false;
            loginSDK();
        }
    }
    protected abstract void init();

    /** 获取token成功 */
    protected abstract void getTokenSuccess();

    // 登陆
    public void loginSDK() {
        Log.i("solsavio", "f login sdk");
        // The token callback is set on every call, even when the login itself is skipped below.
        GRSDK.getInstance().setTokenCallBack(
                new GRAddNewCallBack.GetTokenData() {

                    @Override
                    public void onGetTokenData() {
                        Log.i("solsavio", "f gettoken success");
                        getTokenSuccess();
                    }
                });
        // Not yet initialised: remember the login request and run initSDK; its loginAfterInit
        // check then calls login.
        if (!isInited()) { // 如果没有初始化，先调用初始化
            loginAfterInit = true;
            initSDK(GRSDK.getInstance().getSDKParams());
        } else if (!GRSDKTools.isNetworkAvailable(GRSDK.getInstance().getContext())) {
            // With no network the request is dropped silently: state is unchanged and login() is
            // not called.
            return;
        } else {
            state = SDKState.StateLogin;
            login();
        }
    }
    protected abstract void login();

    // 注销
    public void logoutSDK() {
        Log.i("solsavio", "f logout sdk");
        logout();
    }
    protected abstract void logout();

    // 退出
    public void exitSDK() {
        Log.i("solsavio", "f exit sdk");
        exit();
    }
    protected abstract void exit();

    // 数据统计
    public void submitExtraDataSDK(GRUserExtraData g) {
        Log.i("solsavio", "f submitExtraData sdk");
        submitExtraData(g);
    }
    protected abstract void submitExtraData(GRUserExtraData g);

    // 支付
    public void paySDK(GRPayParams params) {
        Log.i("solsavio", "f pay sdk");
        pay(params);
    }
    protected abstract void pay(GRPayParams params);

    public boolean isInited() {
        // Example: StateDefault (0) and StateIniting (1) give false; StateInited (2), StateLogin
        // (3) and StateLogined (4) give true.
        return state.ordinal() >= SDKState.StateInited.ordinal();
    }

    public boolean isLogined() {
        return state.ordinal() >= SDKState.StateLogined.ordinal();
    }

    private ProgressDialog loadingDialog = null;

    protected void showProgressDialog(Activity c, String text) {
        // A second call while a dialog is showing does nothing, not even update the text, until
        // hideProgressDialog clears the reference.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(c);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setMessage(text);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            loadingDialog.show();
        }
    }

    protected void hideProgressDialog(Activity c) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
