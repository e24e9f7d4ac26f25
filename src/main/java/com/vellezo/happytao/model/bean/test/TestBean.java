/*
 * A Serializable holder for a list of HistoryBean items, starting empty, and a leftCount.
 */
package com.vellezo.happytao.model.bean.test;

import com.vellezo.happytao.model.bean.HistoryBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TestBean implements Serializable{
	public List<HistoryBean> data = new ArrayList<HistoryBean>();
	public int leftCount;
}
