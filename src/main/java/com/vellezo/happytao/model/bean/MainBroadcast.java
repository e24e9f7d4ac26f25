/*
 * Serializable record of a product name and id, with a nickname and detail text, all public
 * strings.
 */
package com.vellezo.happytao.model.bean;

import java.io.Serializable;

public class MainBroadcast implements Serializable {
	public String pname;
	public String pid;
	public String nickname;
	public String detail;
}
