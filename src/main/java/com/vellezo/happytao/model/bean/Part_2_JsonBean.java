/*
 * Holder of one announced period, filled once through the constructor and read through getters;
 * open_secs is kept as the long it is given.
 */
package com.vellezo.happytao.model.bean;

/** One recently announced period of /index msg.part_2[] (id = _id; time = {mm, ss} left). */
public class Part_2_JsonBean {
	private String thumb;
	private String luck_num;
	private String detail;
	private long open_secs;
	private String id;
	private String title;
	private String nickname;
	private int status;
	/**
	 * The array reference is stored as passed, not copied, so the caller's later changes to it
	 * show through here.
	 */
	private long[] time;

	public Part_2_JsonBean(String thumb, String luck_num, String detail, long open_secs, String id, String title, String nickname, int status, long[] time) {
		this.thumb = thumb;
		this.luck_num = luck_num;
		this.detail = detail;
		this.open_secs = open_secs;
		this.id = id;
		this.title = title;
		this.nickname = nickname;
		this.status = status;
		this.time = time;
	}

	public String getThumb() {
		return thumb;
	}

	public String getDetail() {
		return detail;
	}

	public long getOpen_secs() {
		return open_secs;
	}

	public String getTitle() {
		return title;
	}

	public String getNickname() {
		return nickname;
	}
}
