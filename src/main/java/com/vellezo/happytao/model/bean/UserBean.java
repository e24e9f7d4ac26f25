/*
 * Holds one user record as plain strings and numbers, filled by the all-argument constructor and
 * read or changed through getters and setters. The only logic is in getOpen_secs, which gets its
 * value from tm through getParseTimes on every call. Because of that, the open_secs result changes
 * with the device clock and has to be read at the moment it is needed.
 */
package com.vellezo.happytao.model.bean;

public class UserBean {
	private String count;

	private String create_time;

	private String publish_time;

	private String user_id;

	private String uid;

	private String show_compute_panel;
	private long open_secs;
	private String luck_num;

	private String issue;
	/**
	 * Taken as seconds by getParseTimes; while it is 0, getOpen_secs returns 0.
	 */
	private long tm;
	private String head_picture;
	private int compute_version;
	private String id;
	private String username;
	private String nickname;
	private String search_luck_nums;
	private String user_title;// 用户头衔

	public void setTm(long tm) {
		this.tm = tm;
	}

	public long getTm() {
		return tm;
	}

	/**
	 * The parameter order differs from the field order: nickname comes near the end, and tm and
	 * issue come last. Callers must follow this signature, because several adjacent String
	 * parameters would swap silently without a compile error.
	 */
	public UserBean(String count, String create_time, String publish_time,
			String user_id, String uid, String show_compute_panel,
			long open_secs, String luck_num, String head_picture,
			int compute_version, String id, String username,
			String search_luck_nums, String user_title, String nickname,
			long tm, String issue) {
		this.count = count;
		this.create_time = create_time;
		this.publish_time = publish_time;
		this.user_id = user_id;
		this.uid = uid;
		this.show_compute_panel = show_compute_panel;
		this.open_secs = open_secs;
		this.issue = issue;
		this.tm = tm;
		this.luck_num = luck_num;
		this.head_picture = head_picture;
		this.compute_version = compute_version;
		this.username = username;
		this.nickname = nickname;
		this.id = id;
		this.search_luck_nums = search_luck_nums;
		this.user_title = user_title;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSearch_luck_nums() {
		return search_luck_nums;
	}

	public void setSearch_luck_nums(String search_luck_nums) {
		this.search_luck_nums = search_luck_nums;
	}

	public String getUser_title() {
		return user_title;
	}

	public void setUser_title(String user_title) {
		this.user_title = user_title;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getCompute_version() {
		return compute_version;
	}

	public void setCompute_version(int compute_version) {
		this.compute_version = compute_version;
	}

	public String getHead_picture() {
		return head_picture;
	}

	public void setHead_picture(String head_picture) {
		this.head_picture = head_picture;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getShow_compute_panel() {
		return show_compute_panel;
	}

	public void setShow_compute_panel(String show_compute_panel) {
		this.show_compute_panel = show_compute_panel;
	}

	/**
	 * Returns the countdown that getParseTimes computes from tm at call time, not the open_secs
	 * value given to the constructor or setter.
	 */
	public long getOpen_secs() {
		return getParseTimes();
	}

	public void setOpen_secs(long open_secs) {
		this.open_secs = open_secs;
	}

	/**
	 * Converts tm from seconds to milliseconds, adds 10 seconds and subtracts the current time,
	 * giving the milliseconds left. For example, tm = 100 gives 110000; at a clock of 105000 ms it
	 * returns 5000, and past 110000 ms it goes negative. With tm = 0 it returns 0 without reading
	 * the clock.
	 */
	private long getParseTimes() {
		long times = 0;
		if (getTm() != 0)
			times = getTm() * 1000 + 10 * 1000 - System.currentTimeMillis();
		return times;
	}

	public String getLuck_num() {
		return luck_num;
	}

	public void setLuck_num(String luck_num) {
		this.luck_num = luck_num;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}
}
