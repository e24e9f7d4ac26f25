package com.vellezo.happytao.model.bean;

import org.json.JSONObject;

/**
 * The home notice bar, from the "part_4" object of /index's msg: {"is_open":0|1,"title","url"}.
 * is_open 0 shows the bar with title, 1 hides it; without part_4 it is hidden.
 */
public class Part_4_JsonBean {
	private int is_open = 1;
	private String title;
	private String url;

	public Part_4_JsonBean(JSONObject msg) {
		JSONObject part4 = msg.optJSONObject("part_4");
		if (part4 == null) return;
		is_open = part4.optInt("is_open", 1);
		title = part4.optString("title");
		url = part4.optString("url");
	}

	public int getIs_open() {
		return is_open;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
