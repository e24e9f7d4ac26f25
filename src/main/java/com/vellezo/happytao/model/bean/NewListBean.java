/*
 * Pairs a list of NewBean2 entries, which starts empty, with a leftCount value.
 */
package com.vellezo.happytao.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewListBean implements Serializable {
	public int leftCount;
	public List<NewBean2> data = new ArrayList<NewBean2>();

}
