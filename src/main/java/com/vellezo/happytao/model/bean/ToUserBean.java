/*
 * Immutable holder of one participation record: eight strings taken in field order and handed back
 * by getters.
 */
package com.vellezo.happytao.model.bean;

/** One participation record of a period (bills data[]). */
public class ToUserBean {
	private String username;
	private String ip;
	private String create_time;
	/**
	 * Text as received; parse it before adding up counts across records.
	 */
	private String count;
	private String head_picture;
	private String uid;
	private String user_id;
	private String nickname;

	/**
	 * uid and user_id are neighbouring string parameters, so a swap compiles and is not caught
	 * here.
	 */
	public ToUserBean(String username, String ip, String create_time, String count, String head_picture, String uid, String user_id, String nickname) {
		this.username = username;
		this.ip = ip;
		this.create_time = create_time;
		this.count = count;
		this.head_picture = head_picture;
		this.uid = uid;
		this.user_id = user_id;
		this.nickname = nickname;
	}

	public String getUsername() {
		return username;
	}

	public String getIp() {
		return ip;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getCount() {
		return count;
	}

	public String getHead_picture() {
		return head_picture;
	}

	public String getUid() {
		return uid;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getNickname() {
		return nickname;
	}
}
