/*
 * Stores six string values of one record (publish_time, thumb, luck_num, title, create_showbill
 * and to_product), filled by its only constructor and exposed through getters and setters.
 */
package com.vellezo.happytao.model.bean;

public class RecordBean {
	private String publish_time = null;
	private String thumb = null;
	private String luck_num = null;
	private String title = null;
	private String create_showbill = null;

	private String to_product = null;

	
	/**
	 * The parameter order matches the field declaration order; since this is the only constructor,
	 * each instance starts with all six values supplied, and any of them may be null.
	 */
	public RecordBean(String publish_time, String thumb, String luck_num,
			String title, String create_showbill, String to_product) {
		super();
		this.publish_time = publish_time;
		this.thumb = thumb;
		this.luck_num = luck_num;
		this.title = title;
		this.create_showbill = create_showbill;
		this.to_product = to_product;
	}
	public String getCreate_showbill() {
		return create_showbill;
	}
	public void setCreate_showbill(String create_showbill) {
		this.create_showbill = create_showbill;
	}
	public String getPublish_time() {
		return publish_time;
	}
	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getLuck_num() {
		return luck_num;
	}
	public void setLuck_num(String luck_num) {
		this.luck_num = luck_num;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTo_product() {
		return to_product;
	}
	public void setTo_product(String to_product) {
		this.to_product = to_product;
	}
}
