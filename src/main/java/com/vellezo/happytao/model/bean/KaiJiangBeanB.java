/*
 * Plain holder for one draw entry: thumbnail, issue number, winning code, publish time and
 * countdown seconds. It also holds an int i, which the field comment says marks whether the entry
 * is timed. The constructor sets every field once, and each field has a getter and a setter.
 */
package com.vellezo.happytao.model.bean;

public class KaiJiangBeanB {
	
	private String thumb;//多买多惊喜缩略图
	private String history_open;//第多少期
	private String luck_num;//中奖码
	private String publish_time;//揭晓时间
	/**
	 * Stored as given; nothing in this class counts it down or converts it to milliseconds.
	 */
	private long open_secs;//倒计时时间
	/**
	 * The code fixes no set of values for i, so callers decide what each number means.
	 */
	private int i;//区分是否为计时
	
	public KaiJiangBeanB(String thumb, String history_open, String luck_num,
			String publish_time, long open_secs,int i) {
		super();
		this.thumb = thumb;
		this.history_open = history_open;
		this.luck_num = luck_num;
		this.publish_time = publish_time;
		this.open_secs = open_secs;
		this.i=i;
	}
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
