/*
 * Groups the platform's single-method notifications for a login being sent, a password change by
 * phone and a phone binding.
 */
package com.solsavio.mobile;

/**
 * 平台内部监听接口
 */
public class GrListeners {

	/** 登录成功后通知（方法名拼写保持原样） */
	public interface OnLoginSendListener {
		void onLoginSendListenr();
	}

	/** 通过手机修改密码成功 */
	public interface OnChangePwdUsePhoneListener {
		void onChangePwdUsePhoneListener();
	}

	/** 绑定手机成功 */
	public interface OnBindPhoneSucListener {
		void onBindPhoneSucListener();
	}
}
