/*
 * Carries the same six draw fields as KaiJiangBeanB, plus the winner's username and nickname, the
 * purchase count, the purchase time and the lucky numbers, all as strings. Values arrive through
 * the eleven-argument constructor and are otherwise read and replaced through plain getters and
 * setters. Nothing in the class parses, counts down or validates its values.
 */
package com.vellezo.happytao.model.bean;

public class KaiJiangBeanC {
	
	private String thumb;//多买多惊喜缩略图
	private String history_open;//第多少期
	private String luck_num;//中奖码
	private String publish_time;//揭晓时间
	private long open_secs;//倒计时时间
	private int i;//区分是否为计时
	private String username;//中奖者用户名
	/**
	 * Kept as text, so any arithmetic on the purchase count must parse it first.
	 */
	private String num;//购买次数
	private String pay_time;//购买时间
	private String search_luck_nums;//幸运号码
	private String nickname;//昵称
	
	
	/**
	 * The argument order differs from the field order: nickname is the last argument but is
	 * assigned right after username. Because username, num, pay_time, search_luck_nums and
	 * nickname are all strings, swapping two of them at a call site still compiles and silently
	 * stores values in the wrong fields.
	 */
	public KaiJiangBeanC(String thumb, String history_open, String luck_num,
			String publish_time, long open_secs, int i, String username,
			String num,String pay_time,
			String search_luck_nums, String nickname) {
		super();
		this.thumb = thumb;
		this.history_open = history_open;
		this.luck_num = luck_num;
		this.publish_time = publish_time;
		this.open_secs = open_secs;
		this.i = i;
		this.username = username;
		this.nickname = nickname;
		this.num = num;
		this.pay_time = pay_time;
		this.search_luck_nums = search_luck_nums;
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

	public String getPay_time() {
		return pay_time;
	}



	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}



	public String getUsername() {
		return username;
	}



	public void setUsername(String username) {
		this.username = username;
	}

	public String getNum() {
		return num;
	}



	public void setNum(String num) {
		this.num = num;
	}



	/**
	 * Returns the int exactly as passed in; the class gives it no range.
	 */
	public int getI() {
		return i;
	}
	public void setI(int i) {
		this.i = i;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getHistory_open() {
		return history_open;
	}
	public void setHistory_open(String history_open) {
		this.history_open = history_open;
	}
	public String getLuck_num() {
		return luck_num;
	}
	public void setLuck_num(String luck_num) {
		this.luck_num = luck_num;
	}
	public String getPublish_time() {
		return publish_time;
	}
	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}
	public long getOpen_secs() {
		return open_secs;
	}
	public void setOpen_secs(long open_secs) {
		this.open_secs = open_secs;
	}
	
}
