/*
 * Immutable holder of one exchange record, built by its caller from the parsed JSON and read back
 * through getters only.
 */
package com.vellezo.happytao.model.bean;

/** One exchange record (/exchange_records msg[]); type 0 points, 1 Alipay. */
public class DuiHuanJiLuBean {
	/**
	 * Kept as the server's text; nothing here parses it.
	 */
	private String status;
	private String money;
	private String create_time;
	private int type;

	public DuiHuanJiLuBean(String status, String money, String create_time, int type) {
		this.status = status;
		this.money = money;
		this.create_time = create_time;
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public String getMoney() {
		return money;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getType() {
		return type;
	}
}
