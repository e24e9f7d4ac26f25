/*
 * Holds one draw record with mostly the same fields as GoodRecent. Here the fields are private
 * behind getters and setters, and a long array of times takes the place of GoodRecent's timer
 * objects. The class does no counting or parsing itself. Values arrive either through the full
 * constructor or one by one through the setters after the no-argument constructor.
 */
package com.vellezo.happytao.model.bean;

public class NewBean {
	/** 用户中心的id */
	private String other_user_center;
	/** 揭晓时间 */
	private String publish_time;
	/** 购买的条数 */
	private String num;
	/** 商品缩略图 */
	private String thumb;
	/** 第几期 */
	private String next_isssue;
	/** 彩票剩余时间号码 */
	private long open_secs;
	/** 彩票名称 */
	private String title;
	/** 中奖者用户id */
	private String winner_id;
	/**
	 * 中奖号码
	 */
	private String luck_num;
	/**
	 * 第多少期
	 */
	private String history_open;
	/**
	 * 中奖者用户名
	 */
	private String username;
	/**
	 * 中奖者昵称
	 */
	private String nickname;
	/**
	 * uid参数
	 */
	private String uid;
	/**
	 * 用户ID
	 */
	private String user_id;
	/**
	 * 免费彩票ID
	 */
	private String productid;
	/**
	 * 倒计时
	 */
	private long[] times;
	/**
	 * 还剩多少人
	 */
	private int leftCount;

	/**
	 * Leaves every field at its default: the strings and times are null, and open_secs and
	 * leftCount are zero.
	 */
	public NewBean() {
		super();
	}

	/**
	 * The parameter order differs from both the field order and GoodRecent's constructor: title
	 * comes before open_secs, and nickname comes after productid near the end. Since most
	 * parameters are strings, a call with misordered arguments still compiles and puts values in
	 * the wrong fields.
	 */
	public NewBean(String other_user_center, String publish_time, String num,
			String thumb, String next_isssue, String title, long open_secs,
			String winner_id, String luck_num, String history_open,
			String username, String uid, String user_id, String productid,
			String nickname, long[] times, int leftCount) {
		super();
		this.other_user_center = other_user_center;
		this.publish_time = publish_time;
		this.num = num;
		this.thumb = thumb;
		this.next_isssue = next_isssue;
		this.title = title;
		this.open_secs = open_secs;
		this.winner_id = winner_id;
		this.luck_num = luck_num;
		this.history_open = history_open;
		this.username = username;
		this.nickname = nickname;
		this.uid = uid;
		this.user_id = user_id;
		this.productid = productid;
		// Keeps the caller's array reference, so the caller and this bean share one array, and
		// later changes on either side are seen by both.
		this.times = times;
		this.leftCount = leftCount;
	}

	public int getLeftCount() {
		return leftCount;
	}

	/**
	 * Any int is accepted, including zero and negative values.
	 */
	public void setLeftCount(int leftCount) {
		this.leftCount = leftCount;
	}

	/**
	 * Returns the stored array itself rather than a copy.
	 */
	public long[] getTimes() {
		return times;
	}

	public void setTimes(long[] times) {
		this.times = times;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getOther_user_center() {
		return other_user_center;
	}

	public void setOther_user_center(String other_user_center) {
		this.other_user_center = other_user_center;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getNext_isssue() {
		return next_isssue;
	}

	public void setNext_isssue(String next_isssue) {
		this.next_isssue = next_isssue;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getOpen_secs() {
		return open_secs;
	}

	/**
	 * The value is stored as seconds; unlike GoodRecent.start, nothing here multiplies it by 1000.
	 */
	public void setOpen_secs(long open_secs) {
		this.open_secs = open_secs;
	}

	public String getWinner_id() {
		return winner_id;
	}

	public void setWinner_id(String winner_id) {
		this.winner_id = winner_id;
	}

	public String getLuck_num() {
		return luck_num;
	}

	public void setLuck_num(String luck_num) {
		this.luck_num = luck_num;
	}

	public String getHistory_open() {
		return history_open;
	}

	public void setHistory_open(String history_open) {
		this.history_open = history_open;
	}

}
