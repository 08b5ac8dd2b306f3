/*
 * Lets a channel receive Application events; GRSDK creates one instance by reflection and forwards
 * attachBaseContext, onCreate and configuration changes to it.
 */
package com.solsavio.game.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 渠道的Application钩子，由GRSDK按meta-data SOLSAVIO_APPLICATION_LISTENER创建。
 */
public interface GRApplicationListener {

	void onProxyAttachBaseContext(Context base);

	void onProxyConfigurationChanged(Configuration newConfig);

	void onProxyCreate();
}
