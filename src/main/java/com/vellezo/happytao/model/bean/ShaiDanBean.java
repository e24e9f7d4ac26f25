/*
 * Immutable holder of one shared-order list entry, set through the constructor in field order and
 * read back through getters.
 */
package com.vellezo.happytao.model.bean;

import java.util.List;

/** One shared order of a list (show_sharedorder / show_showbill data[]); image holds the "images" urls. */
public class ShaiDanBean {
	private String first_title;
	private String detail;
	private String content;
	private String create_time;
	private String second_title;
	/**
	 * The list reference is kept as passed and returned as is by getImage, so the caller and this
	 * bean share one list; a null list stays null.
	 */
	private List<String> image;

	public ShaiDanBean(String first_title, String detail, String content, String create_time, String second_title, List<String> image) {
		this.first_title = first_title;
		this.detail = detail;
		this.content = content;
		this.create_time = create_time;
		this.second_title = second_title;
		this.image = image;
	}

	public String getFirst_title() {
		return first_title;
	}

	public String getDetail() {
		return detail;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getSecond_title() {
		return second_title;
	}

	public List<String> getImage() {
		return image;
	}
}
