// Stand-in for the Xiaomi game-centre SDK (com.xiaomi.gamecenter.sdk), which is not served here.
// Written from the callers in this tree (XiaomiApplication, XIAOMISDK, XIAOMIPayCallback); only the
// members they use exist.
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {

	void finishInitProcess(List<String> list, int code);
}
