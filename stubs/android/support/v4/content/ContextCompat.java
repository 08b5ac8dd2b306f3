// Stand-in for the Android support library's ContextCompat (not served here). Written from the one
// caller in this tree (ProgressDialogView); only getColor is provided.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

	/**
	 * Unlike the library, there is no fallback below API 23, where Context.getColor does not
	 * exist.
	 */
	public static int getColor(Context context, int id) {
		return context.getColor(id);
	}
}
