/*
 * Shows a short toast from either a literal message or a string resource id, using the given
 * context.
 */
package com.solsavio.statistics.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void toastShow(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastShow(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
