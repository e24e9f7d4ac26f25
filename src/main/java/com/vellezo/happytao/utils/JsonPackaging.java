/*
 * Appends a map with pid and money entries to one static list shared by all callers and returns
 * that list, so entries accumulate across calls.
 */
package com.vellezo.happytao.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonPackaging {

	public static List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	public static List<Map<String, String>> toJsonObject(String _id, String moeny) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", _id);
		map.put("money", moeny);
		list.add(map);
		return list;
	}

}
