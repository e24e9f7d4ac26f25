package com.vellezo.happytao.model.bean;

/** One exchange offer (/exchange_exp msg[]); its money is read through getMoeny. */
public class ZFBDuiHuanBean {
	private String url;
	private String moeny;
	private String score;

	public ZFBDuiHuanBean(String url, String moeny, String score) {
		this.url = url;
		this.moeny = moeny;
		this.score = score;
	}

	public String getUrl() {
		return url;
	}

	public String getMoeny() {
		return moeny;
	}

	public String getScore() {
		return score;
	}
}
