// Stand-in for the Xiaomi game-centre SDK (com.xiaomi.gamecenter.sdk), which is not served here.
// Written from the callers in this tree (XiaomiApplication, XIAOMISDK, XIAOMIPayCallback); only the
// members they use exist.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {

	/** 10001 = the player confirmed the exit */
	void onExit(int code);
}
