package com.vellezo.happytao.model.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One goods theme, and the parser of the theme list in the /products response:
 * msg.themes = [{"_id","name"}, ...]. The list always starts with "全部商品" (all goods, no filter).
 */
public class ThemeBean {
	private String _id;
	private String name;

	public List<ThemeBean> setThemeBean(String json) {
		List<ThemeBean> themes = new ArrayList<ThemeBean>();
		ThemeBean all = new ThemeBean();
		all._id = "";
		all.name = "全部商品";
		themes.add(all);
		try {
			JSONArray array = new JSONObject(json).getJSONObject("msg").getJSONArray("themes");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				ThemeBean bean = new ThemeBean();
				bean._id = object.optString("_id");
				bean.name = object.optString("name");
				if (!all.name.equals(bean.name)) themes.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return themes;
	}

	public String get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}
}
