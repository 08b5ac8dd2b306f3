/*
 * Checks permissions for this process's own pid and uid through Context.checkPermission.
 */
package com.solsavio.mobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 权限检测
 */
public class PermissionsChecker {

	private final Context mContext;

	public PermissionsChecker(Context context) {
		mContext = context;
	}

	/**
	 * 只要有一个权限未授予就返回 true
	 */
	public boolean lacksPermissions(String... permissions) {
		for (String permission : permissions) {
			// Stops at the first denied permission. An empty argument list returns false.
			if (mContext.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_DENIED) {
				return true;
			}
		}
		return false;
	}
}
