/*
 * Plain holder of five display strings with no constructor of its own, so every field stays null
 * until its setter runs.
 */
package com.vellezo.happytao.model.bean;

public class ShowBean {
	private String showTitle;
	private String showPoint;
	private String showTime;
	private String showDetial;
	private String showShowUrl;
	public String getShowTitle() {
		return showTitle;
	}
	public void setShowTitle(String showTitle) {
		this.showTitle = showTitle;
	}
	public String getShowPoint() {
		return showPoint;
	}
	public void setShowPoint(String showPoint) {
		this.showPoint = showPoint;
	}
	public String getShowTime() {
		return showTime;
	}
	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}
	public String getShowShowUrl() {
		return showShowUrl;
	}
	public void setShowShowUrl(String showShowUrl) {
		this.showShowUrl = showShowUrl;
	}
	public String getShowDetial() {
		return showDetial;
	}
	public void setShowDetial(String showDetial) {
		this.showDetial = showDetial;
	}
	
	
}
