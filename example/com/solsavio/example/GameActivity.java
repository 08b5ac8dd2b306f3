/*
 * A minimal host activity. It forwards each Activity lifecycle event to GrAPI and builds one
 * button per BUTTONS label, each invoking the matching GrAPI call. As the GrSDKCallBack, it
 * appends every result to the results list, the on-screen log and standard output. Init passes
 * this activity as the callback, which GrConnectSDK keeps for all later results.
 */
package com.solsavio.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.game.sdk.GrSDKCallBack;
import com.solsavio.game.sdk.verify.GRToken;
import com.solsavio.mobile.GrAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 示例游戏：只做宿主的部分。生命周期交给GrAPI，按钮调用GrAPI，屏幕上列出收到的每个GrSDKCallBack结果。
 */
public class GameActivity extends Activity implements GrSDKCallBack {

	/**
	 * ExampleRun clicks buttons by index in this order, and press() dispatches on these exact
	 * strings, so renaming a label needs the same change in press().
	 */
	public static final String[] BUTTONS = { "Init", "Login", "Pay", "Submit role", "Logout", "Exit" };

	/** 收到的回调，按先后顺序 */
	public final List<String> results = new ArrayList<String>();
	private TextView mLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GrAPI receives onCreate before the views are built.
		GrAPI.getInstance().grOnCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// The label is final so the anonymous click listener can capture it.
		for (final String label : BUTTONS) {
			Button button = new Button(this);
			button.setText(label);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					press(label);
				}
			});
			root.addView(button);
		}
		mLog = new TextView(this);
		root.addView(mLog);
		setContentView(root);
	}

	/**
	 * Maps a button label to one GrAPI call; an unknown label does nothing.
	 */
	private void press(String label) {
		GrAPI api = GrAPI.getInstance();
		if (label.equals("Init")) {
			api.grInitSDK(this, this);
		} else if (label.equals("Login")) {
			api.grLogin(this);
		} else if (label.equals("Pay")) {
			GRPayParams params = new GRPayParams();
			// A time-based id keeps each press distinct; on the channel payment path GrConnectSDK
			// overwrites it with the server-issued orderID.
			params.setOrderID("game-" + System.currentTimeMillis());
			params.setPrice(6);
			params.setProductName("60钻石");
			params.setServerId("1");
			params.setServerName("一区");
			params.setRoleId("1001");
			params.setRoleName("勇者");
			params.setExtension("from-example");
			api.grPay(this, params);
		} else if (label.equals("Submit role")) {
			GRUserExtraData data = new GRUserExtraData();
			data.setDataType(3);
			data.setServerID("1");
			data.setServerName("一区");
			data.setRoleID("1001");
			data.setRoleName("勇者");
			data.setRoleLevel("10");
			data.setMoneyNum("100");
			api.grSubmitExtendData(this, data);
		} else if (label.equals("Logout")) {
			api.grLogout(this);
		} else if (label.equals("Exit")) {
			api.grExit(this);
		}
	}

	/**
	 * mLog is created in onCreate, so a callback arriving before onCreate would fail here.
	 */
	private void show(String result) {
		results.add(result);
		mLog.append(result + "\n");
		System.out.println("game callback: " + result);
	}

	@Override
	public void onPermissionsResult(int code) {
		show("onPermissionsResult " + code);
	}

	@Override
	public void onInitResult(int code) {
		show("onInitResult " + code);
	}

	@Override
	public void onLoginResult(GRToken token) {
		show("onLoginResult userID=" + token.getUserID() + " username=" + token.getUsername());
	}

	@Override
	public void onLogoutResult(int code) {
		show("onLogoutResult " + code);
	}

	@Override
	public void onPayResult(int code) {
		show("onPayResult " + code);
	}

	@Override
	public void onExit() {
		show("onExit");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GrAPI.getInstance().grOnActivityResult(requestCode, resultCode, data, this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		GrAPI.getInstance().grOnConfigurationChanged(newConfig);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GrAPI.getInstance().grOnNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GrAPI.getInstance().grOnStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GrAPI.getInstance().grOnRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GrAPI.getInstance().grOnResume();
	}

	/**
	 * GrAPI is told about pause, stop and destroy before super runs, but about start, restart and
	 * resume after it, so it always sees the activity while it is still up.
	 */
	@Override
	protected void onPause() {
		GrAPI.getInstance().grOnPause();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		GrAPI.getInstance().grOnSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		GrAPI.getInstance().grOnStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		GrAPI.getInstance().grOnDestroy();
		super.onDestroy();
	}
}
