/*
 * Immutable holder of one prize shipping entry, set by the constructor and read through getters.
 */
package com.vellezo.happytao.model.bean;

/** One prize shipping entry (/logistics_status msg.data[]). */
public class WuliuFaFangBean {
	private String title;
	/**
	 * Text, not a boolean; compare it with the server's own values.
	 */
	private String isSend;
	private String id;
	private String thumb;
	private String detail;

	public WuliuFaFangBean(String title, String isSend, String id, String thumb, String detail) {
		this.title = title;
		this.isSend = isSend;
		this.id = id;
		this.thumb = thumb;
		this.detail = detail;
	}

	public String getTitle() {
		return title;
	}

	public String getIsSend() {
		return isSend;
	}

	public String getThumb() {
		return thumb;
	}

	public String getDetail() {
		return detail;
	}
}
