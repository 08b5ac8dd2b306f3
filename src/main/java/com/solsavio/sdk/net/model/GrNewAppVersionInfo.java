/*
 * Read-only holder: an int state plus four strings (message, url, game name and version), set only
 * by reflection since there are no setters.
 */
package com.solsavio.sdk.net.model;

/**
 * 版本更新信息（version_update.php）
 */
public class GrNewAppVersionInfo {
	private int state;
	private String message;
	private String url;
	private String game_name;
	private String game_version;

	public int getState() {
		return state;
	}

	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}

	public String getGame_name() {
		return game_name;
	}

	public String getGame_version() {
		return game_version;
	}
}
