/*
 * Result of a login verification with no setters. The full constructor describes a verified user,
 * while the message constructor describes a rejection, with userID left at 0 and the other fields
 * null. The game and GrConnectSDK read userID, username, sdkUserID and token from it.
 */
package com.solsavio.game.sdk.verify;

/**
 * 服务器登录验证结果；验证失败时userID为0。
 */
public class GRToken {

	private int userID;
	private String sdkUserID;
	private String username;
	private String sdkUserName;
	private String token;
	private String extension;
	private String channelID;
	private String msg; // 服务器拒绝时的提示

	/**
	 * Leaves every field at its default, userID 0 and strings null, which reads the same as a
	 * failure.
	 */
	public GRToken() {
	}

	public GRToken(String msg) {
		this.msg = msg;
	}

	public GRToken(int userID, String sdkUserID, String username, String sdkUserName,
			String token, String extension, String channelID) {
		this.userID = userID;
		this.sdkUserID = sdkUserID;
		this.username = username;
		this.sdkUserName = sdkUserName;
		this.token = token;
		this.extension = extension;
		this.channelID = channelID;
	}

	public int getUserID() {
		return userID;
	}

	public String getSdkUserID() {
		return sdkUserID;
	}

	public String getUsername() {
		return username;
	}

	public String getSdkUserName() {
		return sdkUserName;
	}

	public String getToken() {
		return token;
	}

	public String getExtension() {
		return extension;
	}

	public String getChannelID() {
		return channelID;
	}

	public String getMsg() {
		return msg;
	}
}
