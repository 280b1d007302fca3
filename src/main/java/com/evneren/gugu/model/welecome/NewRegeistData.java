/*
 * Serializable holder for what a new registration gets back: a list of suggested users and a list
 * of suggested topics. Each list has a plain getter and setter.
 */
package com.evneren.gugu.model.welecome;

import java.io.Serializable;
import java.util.List;

/**
 * 新版本注册，获取推荐用户和推荐作品之后的数据
 */
public class NewRegeistData implements Serializable {
	/**
	 * A fixed version id lets serialized copies be read back while the field set stays the same.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 推荐的用户
	 */
	private List<Regeist_UserList> user_list;
	/**
	 * 推荐的漫画
	 */
	private List<Regeist_TopicsList> topic_list;
	public List<Regeist_UserList> getUser_list() {
		return user_list;
	}
	public void setUser_list(List<Regeist_UserList> user_list) {
		this.user_list = user_list;
	}
	public List<Regeist_TopicsList> getTopic_list() {
		return topic_list;
	}
	public void setTopic_list(List<Regeist_TopicsList> topic_list) {
		this.topic_list = topic_list;
	}
	
	
}
