/*
 * Wraps the notice list in data; each Datas entry has string id, title, content and time plus an
 * int read.
 */
package com.solsavio.sdk.net.model;

import java.util.List;

/**
 * 公告列表（do=notice）
 */
public class MsgFragmentJBean {
	private List<Datas> data;

	public List<Datas> getData() {
		return data;
	}

	/**
	 * 一条公告，read 为 0 表示未读
	 */
	public static class Datas {
		private String id;
		private String title;
		private String content;
		private String time;
		/**
		 * Defaults to 0, so a notice without a read value counts as unread.
		 */
		private int read;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getTime() {
			return time;
		}

		public int getRead() {
			return read;
		}
	}
}
