/*
 * Turns the "part_1" array of a JSON object into a list of beans that carry each element's thumb
 * and detail strings. One instance does the parsing and keeps the result in homepart1, while the
 * new beans it creates carry the data.
 */
package com.vellezo.happytao.model.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Part_1_JsonBean {
	
	private String detail = null;
	private String thumb = null;
	private List<Part_1_JsonBean> homepart1 = null;

	/**
	 * 使用json方法封装Part_1的thumb值和detail的值,并返回数据集合
	 * @param msg 含有part_1数组的JSON对象
	 * @return List<Part_1_JsonBean>
	 */
	public List<Part_1_JsonBean> setPart_1_JsonBean(JSONObject msg) throws JSONException {
		// A missing key yields an empty string, which is not a JSON array, so this constructor
		// throws the declared JSONException.
		JSONArray ja_part_1 = new JSONArray(msg.optString("part_1"));
		homepart1 = new ArrayList<Part_1_JsonBean>();
		for (int i = 0; i < ja_part_1.length(); i++) {
			JSONObject object_part_1 = ja_part_1.optJSONObject(i);
			Part_1_JsonBean bean = new Part_1_JsonBean();

			// optString returns an empty string for a missing key, so parsed fields are empty
			// rather than null.
			bean.setThumb(object_part_1.optString("thumb"));
			bean.setDetail(object_part_1.optString("detail"));
			
			homepart1.add(bean);
		}
		return homepart1;
	}

	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	
	
}
