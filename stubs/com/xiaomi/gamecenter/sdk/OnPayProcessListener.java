// Stand-in for the Xiaomi game-centre SDK (com.xiaomi.gamecenter.sdk), which is not served here.
// Written from the callers in this tree (XiaomiApplication, XIAOMISDK, XIAOMIPayCallback); only the
// members they use exist.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {

	/** 0 paid, -18006 running, -18003 failed, -18004 / -12 cancelled, -102 not logged in */
	void finishPayProcess(int code);
}
