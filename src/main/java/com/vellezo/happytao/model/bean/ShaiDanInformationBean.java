/*
 * Holder of one shared order's detail. A thirteen-argument constructor sets every field once, and
 * getters read the fields back without parsing or checks. Times and numbers stay as the server's
 * strings.
 */
package com.vellezo.happytao.model.bean;

import java.util.List;

/** A shared order's detail (its url's msg); image holds the "images" urls. */
public class ShaiDanInformationBean {
	private String content;
	private String create_time;
	private String publish_time;
	private String product_desc;
	private String first_title;
	private String second_title;
	/**
	 * Stored and returned by reference, so edits to the list obtained through getImage change this
	 * bean too.
	 */
	private List<String> image;
	private String luck_num;
	private String head_picture;
	private String to_product;
	private String username;
	private String user_id;
	private String uid;

	/**
	 * Parameter order matches the field order; twelve of the thirteen are strings, so swapping for
	 * instance create_time and publish_time compiles and fills the wrong fields.
	 */
	public ShaiDanInformationBean(String content, String create_time, String publish_time, String product_desc, String first_title, String second_title, List<String> image, String luck_num, String head_picture, String to_product, String username, String user_id, String uid) {
		this.content = content;
		this.create_time = create_time;
		this.publish_time = publish_time;
		this.product_desc = product_desc;
		this.first_title = first_title;
		this.second_title = second_title;
		this.image = image;
		this.luck_num = luck_num;
		this.head_picture = head_picture;
		this.to_product = to_product;
		this.username = username;
		this.user_id = user_id;
		this.uid = uid;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public String getProduct_desc() {
		return product_desc;
	}

	public String getFirst_title() {
		return first_title;
	}

	public List<String> getImage() {
		return image;
	}

	public String getLuck_num() {
		return luck_num;
	}

	public String getHead_picture() {
		return head_picture;
	}

	public String getTo_product() {
		return to_product;
	}

	public String getUsername() {
		return username;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUid() {
		return uid;
	}
}
