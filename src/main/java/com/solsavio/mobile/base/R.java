package com.solsavio.mobile.base;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * 资源id表：SDK不带自己的R，init按字段名到宿主包里查找同名资源并填入。
 */
public final class R {

	public static void init(Context context) {
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getDeclaredFields()) {
				try {
					field.setInt(null, context.getResources().getIdentifier(field.getName(),
							type.getSimpleName(), context.getPackageName()));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static final class layout {
		public static int gr_register;
		public static int gr_setpwd;
		public static int gr_changepwd;
		public static int gr_bindphone;
		public static int gr_online_service;
		public static int gr_msg;
		public static int gr_gift_item;
		public static int gr_msg_item;
		public static int gr_exit_fragment;
		public static int gr_fcm;
		public static int gr_float_menu;
		public static int gr_forgetpwd;
		public static int gr_getgiftcode_pop;
		public static int gr_gift;
		public static int gr_gift_fragment_detail;
		public static int gr_homepage;
		public static int gr_kefu;
		public static int gr_login;
		public static int gr_login_history_popup;
		public static int gr_msg_fragment_detail;
		public static int gr_pay_intercept;
		public static int gr_pay;
		public static int gr_personcenter_gift_fragment;
		public static int gr_personcenter_msg_fragment;
		public static int gr_service_floatwindow;
		public static int gr_tip_dialogfragment;
		public static int gr_web_recharge;
	}

	public static final class id {
		public static int gr_register_account;
		public static int gr_register_password;
		public static int gr_register_password_confirm;
		public static int gr_register_btn;
		public static int gr_setpwd_password;
		public static int gr_setpwd_password_confirm;
		public static int gr_setpwd_btn;
		public static int gr_changepwd_account;
		public static int gr_changepwd_old;
		public static int gr_changepwd_new;
		public static int gr_changepwd_confirm;
		public static int gr_changepwd_btn;
		public static int gr_bindphone_phone;
		public static int gr_bindphone_code;
		public static int gr_bindphone_getcode;
		public static int gr_bindphone_btn;
		public static int gr_online_service_webview;
		public static int gr_gift_item_name;
		public static int gr_gift_item_num;
		public static int gr_gift_item_date;
		public static int gr_gift_item_btn;
		public static int gr_msg_item_title;
		public static int gr_msg_item_time;
		public static int gr_msg_item_unread;
		public static int gr_account_forgetpwd_log_dialog;
		public static int gr_account_is_select;
		public static int gr_account_layout;
		public static int gr_account_login_account;
		public static int gr_account_login_log;
		public static int gr_account_login_more;
		public static int gr_account_login_password;
		public static int gr_account_login_reg;
		public static int gr_btn_lookforgamecode;
		public static int gr_cbox_showpwd;
		public static int gr_code_forgetpwd_dialog;
		public static int gr_current_account;
		public static int gr_dialog_title_bar_button;
		public static int gr_dialog_title_bar_button_left;
		public static int gr_dialog_title_bar_button_right;
		public static int gr_exit_cencal;
		public static int gr_exit_sure;
		public static int gr_fcm_confirm_btn;
		public static int gr_float_menu_gift;
		public static int gr_float_menu_homepage;
		public static int gr_float_menu_kf;
		public static int gr_float_menu_msg;
		public static int gr_forget_password_layout;
		public static int gr_forgetpwd_account_dialog;
		public static int gr_forgetpwd_phone_dialog;
		public static int gr_getcode_forgetpwd_dialog;
		public static int gr_getgiftcode_copy;
		public static int gr_gift_gameicon_detail;
		public static int gr_gift_part_logo;
		public static int gr_giftname_detail;
		public static int gr_history_account;
		public static int gr_idCard;
		public static int gr_img_icon_giftdetail;
		public static int gr_kefu_online_layout_dialog;
		public static int gr_kefu_phone_layout_dialog;
		public static int gr_kefu_phone_tv_dialog;
		public static int gr_kefu_qqonline_layout_dialog;
		public static int gr_kefu_sdkversion;
		public static int gr_listview_fragment_gift;
		public static int gr_listview_fragment_msg;
		public static int gr_ll_getgiftdata;
		public static int gr_ll_login_progress;
		public static int gr_login_del_account;
		public static int gr_login_del_password;
		public static int gr_login_forget_password;
		public static int gr_login_progress;
		public static int gr_login_remote;
		public static int gr_logout_account;
		public static int gr_online_service_forgetpwd;
		public static int gr_pay_intercept_msg;
		public static int gr_pay_intercept_okButtom;
		public static int gr_pay_product_name;
		public static int gr_pay_role_name;
		public static int gr_pay_price;
		public static int gr_pay_wechat;
		public static int gr_pay_alipay;
		public static int gr_pay_upmp;
		public static int gr_personal_center_changebindphone_layout;
		public static int gr_personal_center_changebindphone_status;
		public static int gr_personal_center_changepwd_layout;
		public static int gr_personal_center_fcm_layout;
		public static int gr_personal_center_fcm_status;
		public static int gr_personcenter_fragment;
		public static int gr_rbtn_gift_allgift;
		public static int gr_rbtn_gift_alreadygift;
		public static int gr_realname_edit;
		public static int gr_relat_getgift_getting;
		public static int gr_relat_giftcode;
		public static int gr_relat_gifttitle;
		public static int gr_tip_dialogfragment_cancel_btn;
		public static int gr_tip_dialogfragment_confirm_btn;
		public static int gr_tip_dialogfragment_msg;
		public static int gr_tv_back_detail;
		public static int gr_tv_gift_content_detail;
		public static int gr_tv_gift_deadline_detail;
		public static int gr_tv_gift_getgift_detail;
		public static int gr_tv_gift_name_detail;
		public static int gr_tv_gift_surplus_detail;
		public static int gr_tv_giftcode;
		public static int gr_tv_msg_back_detail;
		public static int gr_tv_msg_content_detail;
		public static int gr_web_recharge;
		public static int gr_web_recharge_close;
		public static int gr_web_recharge_layout;
		public static int img_floatwindows;
	}

	public static final class string {
		public static int gr_cancel;
		public static int gr_error_parameters;
		public static int gr_grAcount_check;
		public static int gr_important_update;
		public static int gr_input_form_error;
		public static int gr_is_logining;
		public static int gr_network_error;
		public static int gr_password_null;
		public static int gr_progress_wait;
		public static int gr_update_now;
		public static int gr_update_tip;
	}

	public static final class style {
		public static int gr_dialogWindowAnim;
		public static int gr_LoginDialog;
		public static int gr_LoginDialog_red;
	}

	public static final class drawable {
		public static int gr_login_logo_tab;
		public static int gr_toolbar_normalbtn;
		public static int gr_toolbar_normalbtn_left;
		public static int gr_progress_bg;
		public static int gr_progress_icon;
	}

	public static final class anim {
		public static int gr_login_anim;
	}

	public static final class color {
		public static int gr_black;
	}
}
