/*
 * Reads the screen size from the context's display metrics and computes the physical screen
 * diagonal. It also renders a dialog's window into a Bitmap and saves a Bitmap as PNG in the
 * public Pictures folder. The two picture methods can be chained: saveBitmap returns false for the
 * null that snapShotDialog gives for a dialog not yet laid out. Saving tries a direct file write
 * first and uses MediaStore only when that write throws on Android 10 or later.
 */
package com.solsavio.statistics.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import com.solsavio.mobile.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 屏幕尺寸与截图
 */
public class ScreenUtils {

	private static final String TAG = "ScreenUtils";

	public static int getScreenWidth(Context context) {
		// Resource display metrics can leave out system bar areas, unlike the real metrics used in
		// getScreenInch.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 屏幕对角线英寸数，如 1080x1920、xdpi=ydpi=420 时约 5.2
	 */
	public static double getScreenInch(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics covers the whole panel, including system bar areas, so the diagonal
		// matches the physical screen.
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		// Pixels divided by dots per inch gives inches per axis; separate xdpi and ydpi handle
		// pixels that are not square.
		double x = dm.widthPixels / dm.xdpi;
		double y = dm.heightPixels / dm.ydpi;
		return Math.sqrt(x * x + y * y);
	}

	/**
	 * 把对话框窗口（DecorView）画成 Bitmap；窗口尚未布局时返回 null
	 */
	public static Bitmap snapShotDialog(Activity activity, Dialog dialog) {
		View decorView = dialog.getWindow().getDecorView();
		if (decorView.getWidth() <= 0 || decorView.getHeight() <= 0) {
			Log.i(TAG, "snapShotDialog: dialog not laid out");
			return null;
		}
		// ARGB_8888 takes 4 bytes per pixel, e.g. a 1000x800 window needs about 3.2 MB.
		Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
		decorView.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 把图片以 PNG 保存到相册（公共 Pictures 目录），返回是否成功。
	 * 先直接写文件（targetSdk 28 且有存储权限时可用）；写不了时在 Android 10 及以上改用 MediaStore。
	 */
	public static boolean saveBitmap(Activity activity, Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		// The millisecond timestamp keeps file names distinct between saves.
		String fileName = "solsavio_" + System.currentTimeMillis() + ".png";
		try {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, fileName);
			FileOutputStream out = new FileOutputStream(file);
			boolean saved;
			try {
				// Quality 100 is ignored for PNG, which is lossless.
				saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			// 通知相册刷新
			MediaScannerConnection.scanFile(activity, new String[] { file.getAbsolutePath() },
					new String[] { "image/png" }, null);
			// Returns here even if compress reports false; MediaStore is tried only after an
			// exception.
			return saved;
		} catch (Exception e) {
			Log.i(TAG, "saveBitmap to file failed: " + e);
		}
		// Before Android 10, MediaStore has no RELATIVE_PATH, so a failed file write ends the
		// attempt.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			return false;
		}
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
			ContentResolver resolver = activity.getContentResolver();
			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// insert returns null when the provider does not create the row, which is reported as
			// failure.
			if (uri == null) {
				return false;
			}
			OutputStream out = resolver.openOutputStream(uri);
			try {
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
