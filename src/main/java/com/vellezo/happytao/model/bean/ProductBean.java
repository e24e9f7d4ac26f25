/*
 * Holds one product's details, such as counts, a photo list, titles and issue fields, as a
 * Serializable value. Instances are built through the full constructor and read through getters or
 * changed through setters.
 */
package com.vellezo.happytao.model.bean;

import java.io.Serializable;
import java.util.List;

public class ProductBean implements Serializable {
	/**
	 * Fixed at 1, so serialized instances stay readable across builds as long as the field types
	 * remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String _id;
	private String thumb;
	private String newest__issue__title;
	/**
	 * total and already are ints, while remaining and showbill_count are strings, so comparing
	 * counts across them needs a conversion.
	 */
	private int total;
	private List<String> photos;
	private String title;
	private String bills_title;
	private String history_win_bills;
	private String go_bill;
	private String bills_start_time;
	private int already;
	private String show_showbill;
	private String showbill_count;
	private String remaining;
	private String  bills;
	private String newest_issue;

	/**
	 * Static accessor for the serialization id; it returns 1 regardless of any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getNewest_issue() {
		return newest_issue;
	}
	public void setNewest_issue(String newest_issue) {
		this.newest_issue = newest_issue;
	}
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getNewest__issue__title() {
		return newest__issue__title;
	}
	public void setNewest__issue__title(String newest__issue__title) {
		this.newest__issue__title = newest__issue__title;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public List<String> getPhotos() {
		return photos;
	}
	/**
	 * The list is stored as given, so later changes to the caller's list show up through
	 * getPhotos.
	 */
	public void setPhotos(List<String> photos) {
		this.photos = photos;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBills_title() {
		return bills_title;
	}
	public void setBills_title(String bills_title) {
		this.bills_title = bills_title;
	}
	public String getHistory_win_bills() {
		return history_win_bills;
	}
	public void setHistory_win_bills(String history_win_bills) {
		this.history_win_bills = history_win_bills;
	}
	public String getGo_bill() {
		return go_bill;
	}
	public void setGo_bill(String go_bill) {
		this.go_bill = go_bill;
	}
	public String getBills_start_time() {
		return bills_start_time;
	}
	public void setBills_start_time(String bills_start_time) {
		this.bills_start_time = bills_start_time;
	}
	public int getAlready() {
		return already;
	}
	public void setAlready(int already) {
		this.already = already;
	}
	public String getShow_showbill() {
		return show_showbill;
	}
	public void setShow_showbill(String show_showbill) {
		this.show_showbill = show_showbill;
	}
	public String getShowbill_count() {
		return showbill_count;
	}
	public void setShowbill_count(String showbill_count) {
		this.showbill_count = showbill_count;
	}
	public String getRemaining() {
		return remaining;
	}
	public void setRemaining(String remaining) {
		this.remaining = remaining;
	}
	public String getBills() {
		return bills;
	}
	public void setBills(String bills) {
		this.bills = bills;
	}

	/**
	 * The argument order differs from the field order: total, photos and title come first, and
	 * newest__issue__title, _id, thumb and newest_issue come last, so positional calls must follow
	 * this parameter list exactly. There is no no-argument constructor, so every instance is built
	 * here.
	 */
	public ProductBean(int total, List<String> photos, String title,
			String bills_title, String history_win_bills, String go_bill,
			String bills_start_time, int already, String show_showbill,
			String showbill_count, String remaining, String bills,
			String newest__issue__title, String _id, String thumb, String newest_issue) {
		super();
		this.total = total;
		// As in setPhotos, the list is kept by reference.
		this.photos = photos;
		this.title = title;
		this.bills_title = bills_title;
		this.history_win_bills = history_win_bills;
		this.go_bill = go_bill;
		this.bills_start_time = bills_start_time;
		this.already = already;
		this.show_showbill = show_showbill;
		this.showbill_count = showbill_count;
		this.remaining = remaining;
		this.bills = bills;
		this.newest__issue__title = newest__issue__title;
		this._id = _id;
		this.thumb = thumb;
		this.newest_issue = newest_issue;
	}



}
