/*
 * Runs a permission request on behalf of a game activity and reports the outcome as a result code.
 * The caller starts it with startActivityForResult. onCreate finishes at once when nothing is
 * missing or the device is below Android 6.0; otherwise it asks the system for only the missing
 * permissions. onRequestPermissionsResult then rechecks every requested permission and finishes
 * with PERMISSIONS_GRANTED or PERMISSIONS_DENIED.
 */
package com.solsavio.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.mobile.utils.PermissionsChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请界面（无布局，透明）：申请缺少的权限，结果通过 setResult 返回给游戏的 onActivityResult，
 * 游戏再转给 GrAPI.grOnActivityResult（请求码 10027）。
 */
public class GrCheckPermissionsActivity extends Activity {

	private static final String TAG = "GrCheckPermissionsActivity";

	private static final String EXTRA_PERMISSIONS = "permissions";

	// 全部授予 / 有权限被拒绝
	public static final int PERMISSIONS_GRANTED = 10029;
	public static final int PERMISSIONS_DENIED = 10028;

	/**
	 * Internal code for requestPermissions. It is separate from the caller's requestCode, which
	 * only governs the result delivered back to the game.
	 */
	private static final int PERMISSION_REQUEST_CODE = 0;

	private PermissionsChecker mChecker;
	private String[] mPermissions;

	/**
	 * 启动权限申请界面
	 *
	 * @param activity 游戏界面，结果回到它的 onActivityResult
	 * @param requestCode 请求码
	 * @param permissions 需要的权限
	 */
	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, GrCheckPermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 按游戏 grSetScreenOrientation 设置的方向显示（未设置时为 UNSPECIFIED，跟随下面的游戏界面）
		try {
			setRequestedOrientation(GrBaseInfo.screenOrientation);
		} catch (IllegalStateException e) {
			// Android 8.0 不允许透明界面固定方向
			e.printStackTrace();
		}

		mChecker = new PermissionsChecker(this);
		mPermissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);

		if (!mChecker.lacksPermissions(mPermissions)) {
			allPermissionsGranted();
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// 6.0 以下权限在安装时授予，缺少的无法再申请
			permissionsDenied();
		} else if (savedInstanceState == null) {
			// 界面重建时（如旋转）之前的申请仍在进行，结果会回到重建后的界面，不再重复申请
			List<String> lacks = new ArrayList<String>();
			// Only missing ones are requested: asking for CAMERA and RECORD_AUDIO with CAMERA
			// already granted requests only RECORD_AUDIO.
			for (String permission : mPermissions) {
				if (mChecker.lacksPermissions(permission)) {
					lacks.add(permission);
				}
			}
			Log.i(TAG, "request permissions : " + lacks);
			requestPermissions(lacks.toArray(new String[lacks.size()]), PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != PERMISSION_REQUEST_CODE) {
			return;
		}
		// 按当前授予状态判断（申请被打断时 grantResults 为空）
		if (!mChecker.lacksPermissions(mPermissions)) {
			allPermissionsGranted();
		} else {
			// A partial grant also ends here, since every permission in mPermissions must be held
			// for the granted code.
			permissionsDenied();
		}
	}

	private void allPermissionsGranted() {
		// setResult has to run before finish for the code to reach the caller's onActivityResult.
		setResult(PERMISSIONS_GRANTED);
		finish();
	}

	private void permissionsDenied() {
		Log.i(TAG, "permissions denied");
		setResult(PERMISSIONS_DENIED);
		finish();
	}
}
