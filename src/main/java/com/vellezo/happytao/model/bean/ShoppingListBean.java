package com.vellezo.happytao.model.bean;

/** One checked cart line of /create_cart msg[] (imgurl = thumb, time = ctime) with the response code. */
public class ShoppingListBean {
	private int status;
	private int money;
	private String pid;
	private String imgurl;
	private String title;
	private String time;
	private int code;

	public ShoppingListBean(int status, int money, String pid, String imgurl, String title, String time, int code) {
		this.status = status;
		this.money = money;
		this.pid = pid;
		this.imgurl = imgurl;
		this.title = title;
		this.time = time;
		this.code = code;
	}

	public int getStatus() {
		return status;
	}

	public int getMoney() {
		return money;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getTitle() {
		return title;
	}
}
