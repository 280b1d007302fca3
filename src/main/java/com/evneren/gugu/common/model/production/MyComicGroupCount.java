/*
 * Serializable response wrapper holding a status string, a Message and a nested data object of
 * count fields. The counts are kept as Strings, so callers parse them themselves, and the later
 * fields in the data class are public and read directly instead of through accessors.
 */
package com.evneren.gugu.common.model.production;

import com.evneren.gugu.common.model.Message;

import java.io.Serializable;

public class MyComicGroupCount implements Serializable {

	/**
	 * Pins the serialized form of the wrapper; the nested classes declare no id, so theirs is
	 * computed from their structure.
	 */
	private static final long serialVersionUID = 1L;
	private String status;
	private Message message;
	private MyComicGroupCountData data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public MyComicGroupCountData getData() {
		return data;
	}

	public void setData(MyComicGroupCountData data) {
		this.data = data;
	}

	public static class MyComicGroupCountData implements Serializable {
		private String mycomic_count;
		private String mygroup_count;
		private String myreward_count;
		private String newbietask_status;

		public String getMyreward_count() {
			return myreward_count;
		}

		public void setMyreward_count(String myreward_count) {
			this.myreward_count = myreward_count;
		}

		public String getMycomic_count() {
			return mycomic_count;
		}

		public void setMycomic_count(String mycomic_count) {
			this.mycomic_count = mycomic_count;
		}

		public String getMygroup_count() {
			return mygroup_count;
		}

		public void setMygroup_count(String mygroup_count) {
			this.mygroup_count = mygroup_count;
		}

		public String getNewbietask_status() {
			return newbietask_status;
		}

		/**
		 * Non-static inner classes, so each instance holds a reference to, and must be created
		 * through, an enclosing MyComicGroupCountData.
		 */
		public class DramaStatus implements Serializable {
			public String drama_url;
			public int drama_count;
		}
		public class GameStation implements Serializable {
			public String game_station;
		}

		/**
		 * 表示频道剩余场次
		 */
		public String channel_count;
		/**
		 * 我的剧本显示规则
		 */
		public DramaStatus drama_status;
		public GameStation game_station;
	}
}
