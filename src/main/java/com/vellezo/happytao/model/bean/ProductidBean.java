package com.vellezo.happytao.model.bean;

/** One purchase time record of the draw computation (before_bos / center_bos / after_bos). */
public class ProductidBean {
	private String date;
	private String num;
	private String uid;
	private String time;

	public ProductidBean(String date, String num, String uid, String time) {
		this.date = date;
		this.num = num;
		this.uid = uid;
		this.time = time;
	}

	public String getDate() {
		return date;
	}

	public String getNum() {
		return num;
	}

	public String getUid() {
		return uid;
	}

	public String getTime() {
		return time;
	}
}
