/*
 * Immutable pair of a recharge amount and its creation time, both kept as the server's text.
 */
package com.vellezo.happytao.model.bean;

/** One recharge record (msg.money_rec[]). */
public class MoneyBean {
	private String money;
	private String create_time;

	public MoneyBean(String money, String create_time) {
		this.money = money;
		this.create_time = create_time;
	}

	public String getMoney() {
		return money;
	}

	public String getCreate_time() {
		return create_time;
	}
}
