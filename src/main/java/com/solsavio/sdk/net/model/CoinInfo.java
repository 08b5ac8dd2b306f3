/*
 * Read-only holder where coin_rate is kept as text, so callers parse it if they need a number.
 */
package com.solsavio.sdk.net.model;

/**
 * 游戏币信息（do=gameInfo）
 */
public class CoinInfo {
	private int ret;
	private String coin_name;
	private String coin_rate;

	public int getRet() {
		return ret;
	}

	public String getCoin_name() {
		return coin_name;
	}

	public String getCoin_rate() {
		return coin_rate;
	}
}
