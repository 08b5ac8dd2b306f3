// Stand-in for the Xiaomi game-centre SDK (com.xiaomi.gamecenter.sdk), which is not served here.
// Written from the callers in this tree (XiaomiApplication, XIAOMISDK, XIAOMIPayCallback); only the
// members they use exist.
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {

	/** code 0 = ok (account given), -18006 = a login is already running */
	void finishLoginProcess(int code, MiAccountInfo account);
}
