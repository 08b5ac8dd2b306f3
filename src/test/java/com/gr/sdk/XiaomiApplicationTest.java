/*
 * Checks under Robolectric that the runtime and GRSDK see the same manifest application, and that
 * starting it initialised the channel's app info with the expected id and key.
 */
package com.gr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.solsavio.game.sdk.GRSDK;
import com.solsavio.mobile.GrPlatformApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XiaomiApplicationTest {

	// 清单里的GrPlatformApplication启动时经GRSDK运行渠道的XiaomiApplication，用去掉末位的id初始化小米
	@Test
	public void applicationStartInitialisesXiaomiWithTrimmedIds() {
		assertSame(GrPlatformApplication.getApp(), RuntimeEnvironment.getApplication());
		assertSame(GrPlatformApplication.getApp(), GRSDK.getInstance().getApplication());
		assertEquals("2882303761517000001", XiaomiApplication.appInfo.getAppId());
		assertEquals("5171700000001", XiaomiApplication.appInfo.getAppKey());
	}
}
