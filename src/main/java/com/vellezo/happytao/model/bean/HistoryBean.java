/*
 * Serializable holder of one past draw. It is filled either through the eight-argument constructor
 * or, for fastjson, through the no-argument constructor and the setters. Being Serializable, it
 * can be put into an Intent extra or a Bundle.
 */
package com.vellezo.happytao.model.bean;

import java.io.Serializable;

/** One past draw of a product (history_win_bills data[]), filled by hand or by fastjson under the same keys. */
public class HistoryBean implements Serializable {
	/**
	 * All fields are strings, so numeric values such as count and luck_num arrive and stay as
	 * text.
	 */
	private String count;
	private String user_id;
	private String uid;
	private String title;
	private String luck_num;
	private String head_picture;
	private String username;
	private String detail;

	/** For fastjson, which fills the fields through the setters. */
	public HistoryBean() {
	}

	/**
	 * Argument order follows the field order; neighbouring string parameters such as user_id and
	 * uid can be swapped without a compile error.
	 */
	public HistoryBean(String count, String user_id, String uid, String title, String luck_num, String head_picture, String username, String detail) {
		this.count = count;
		this.user_id = user_id;
		this.uid = uid;
		this.title = title;
		this.luck_num = luck_num;
		this.head_picture = head_picture;
		this.username = username;
		this.detail = detail;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLuck_num() {
		return luck_num;
	}

	public void setLuck_num(String luck_num) {
		this.luck_num = luck_num;
	}

	public String getHead_picture() {
		return head_picture;
	}

	public void setHead_picture(String head_picture) {
		this.head_picture = head_picture;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
