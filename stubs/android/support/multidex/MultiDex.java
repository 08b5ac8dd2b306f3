// Stand-in for the Android support library's MultiDex (not served here). Written from the one
// caller in this tree (XiaomiApplication); on ART there is nothing to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

	private MultiDex() {
	}

	/**
	 * Empty here; the library's install loads secondary dex files before API 21.
	 */
	public static void install(Context context) {
	}
}
