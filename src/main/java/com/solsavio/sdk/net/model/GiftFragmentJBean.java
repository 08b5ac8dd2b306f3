/*
 * Wraps the gift list in data; each GiftDatas entry keeps its values as strings except had, which
 * is an int.
 */
package com.solsavio.sdk.net.model;

import java.util.List;

/**
 * 礼包列表（do=gamecode）
 */
public class GiftFragmentJBean {
	/**
	 * Null if the key is missing; JsonUtility turns a non-array value into an empty list.
	 */
	private List<GiftDatas> data;

	public List<GiftDatas> getData() {
		return data;
	}

	/**
	 * 一个礼包，had 为 1 表示已领取
	 */
	public static class GiftDatas {
		private String name;
		private String num;
		private String e_date;
		private String content;
		private String usage;
		private String code;
		private String hd;
		/**
		 * Defaults to 0, so an entry without had is read as not yet claimed.
		 */
		private int had;
		private String game_id;

		public String getName() {
			return name;
		}

		public String getNum() {
			return num;
		}

		public String getE_date() {
			return e_date;
		}

		public String getContent() {
			return content;
		}

		public String getUsage() {
			return usage;
		}

		public String getCode() {
			return code;
		}

		public String getHd() {
			return hd;
		}

		public int getHad() {
			return had;
		}

		public String getGame_id() {
			return game_id;
		}
	}
}
