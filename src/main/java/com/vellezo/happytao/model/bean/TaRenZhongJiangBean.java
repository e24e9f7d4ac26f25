/*
 * Immutable holder of one win of another user: seven strings set in field order by the constructor
 * and read back through getters.
 */
package com.vellezo.happytao.model.bean;

/** One win of another user (/show_bill_records_2?isWinner=1 data). */
public class TaRenZhongJiangBean {
	private String title;
	/**
	 * total, count and luck_num stay text, so a screen that computes with them must parse them and
	 * handle a bad number itself.
	 */
	private String total;
	private String luck_num;
	private String count;
	private String publish_time;
	private String thumb;
	private String detail;

	public TaRenZhongJiangBean(String title, String total, String luck_num, String count, String publish_time, String thumb, String detail) {
		this.title = title;
		this.total = total;
		this.luck_num = luck_num;
		this.count = count;
		this.publish_time = publish_time;
		this.thumb = thumb;
		this.detail = detail;
	}

	public String getTitle() {
		return title;
	}

	public String getTotal() {
		return total;
	}

	public String getLuck_num() {
		return luck_num;
	}

	public String getCount() {
		return count;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public String getThumb() {
		return thumb;
	}

	public String getDetail() {
		return detail;
	}
}
