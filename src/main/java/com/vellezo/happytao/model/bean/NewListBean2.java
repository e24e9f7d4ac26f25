/*
 * Pairs a list of GoodRecent entries, which starts empty, with a leftCount value.
 */
package com.vellezo.happytao.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewListBean2 implements Serializable {
	public int leftCount;
	public List<GoodRecent> data = new ArrayList<GoodRecent>();

}
