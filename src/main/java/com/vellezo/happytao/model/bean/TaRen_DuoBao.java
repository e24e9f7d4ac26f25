/*
 * Holds one entry's status, counts, titles, luck numbers and winner fields, filled by a single
 * 23-argument constructor. getOpen_secs does not return the stored open_secs. It returns a
 * countdown derived from tm, using the same arithmetic as NewBean2: the milliseconds left until
 * ten seconds past tm, with tm in seconds.
 */
package com.vellezo.happytao.model.bean;

public class TaRen_DuoBao {
	private int status;
	private String publish_time;
	/**
	 * uid is an int here, while winner_uid and winner_user_id are strings.
	 */
	private int uid;
	private long open_secs;
	private int total;
	private String id;
	private int count;
	private String thumb;
	private String title;
	private String to_pay;
	private String username;
	private int winner_count;
	private String winner_publish_time;
	private String winner_luck_num;
	private String search_luck_nums;
	private String detail;
	private String luck_num;
	private long tm;
	private int has;
	/**
	 * remaining is an int here, unlike the string remaining in ProductBean and Part_3_JsonBean.
	 */
	private int remaining;
	private String winner_user_id;
	private String winner_uid;
	private String nickname;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getWinner_user_id() {
		return winner_user_id;
	}

	public void setWinner_user_id(String winner_user_id) {
		this.winner_user_id = winner_user_id;
	}

	public String getWinner_uid() {
		return winner_uid;
	}

	public void setWinner_uid(String winner_uid) {
		this.winner_uid = winner_uid;
	}

	/**
	 * This is the only constructor, so every instance starts with all 23 values; positional
	 * callers must follow this parameter order, which ends with winner_user_id, winner_uid and
	 * nickname.
	 */
	public TaRen_DuoBao(int status, String publish_time, int uid,
			long open_secs, int total, String id, int count, String thumb,
			String title, String to_pay, String username, int winner_count,
			String winner_publish_time, String winner_luck_num,
			String search_luck_nums, String detail, String luck_num, long tm,
			int has, int remaining, String winner_user_id, String winner_uid, String nickname) {
		super();
		this.status = status;
		this.publish_time = publish_time;
		this.uid = uid;
		this.open_secs = open_secs;
		this.total = total;
		this.id = id;
		this.count = count;
		this.thumb = thumb;
		this.title = title;
		this.to_pay = to_pay;
		this.username = username;
		this.nickname = nickname;
		this.winner_count = winner_count;
		this.winner_publish_time = winner_publish_time;
		this.winner_luck_num = winner_luck_num;
		this.search_luck_nums = search_luck_nums;
		this.detail = detail;
		this.luck_num = luck_num;
		this.tm = tm;
		this.has = has;
		this.remaining = remaining;
		this.winner_user_id = winner_user_id;
		this.winner_uid = winner_uid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public long getOpen_secs() {
		// Each call recomputes from tm and the current clock, so two reads made moments apart
		// differ, and the value set by setOpen_secs or the constructor is never consulted.
		return getParseTimes();
	}

	// 剩余毫秒数: tm(秒) 加 10 秒后减去当前时间; tm 为 0 时返回 0
	private long getParseTimes() {
		// With tm = 100 the deadline is 110,000 ms; at a current time of 105,000 ms this returns
		// 5,000, and after 110,000 ms it returns negative values.
		long deadline = 0;
		if (getTm() != 0) {
			deadline = (getTm() * 1000) + 10 * 1000;
			return deadline - System.currentTimeMillis();
		} else {
			return deadline;
		}
	}

	public void setOpen_secs(long open_secs) {
		// Stores open_secs only; getOpen_secs ignores it and reads tm instead.
		this.open_secs = open_secs;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTo_pay() {
		return to_pay;
	}

	public void setTo_pay(String to_pay) {
		this.to_pay = to_pay;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getWinner_count() {
		return winner_count;
	}

	public void setWinner_count(int winner_count) {
		this.winner_count = winner_count;
	}

	public String getWinner_publish_time() {
		return winner_publish_time;
	}

	public void setWinner_publish_time(String winner_publish_time) {
		this.winner_publish_time = winner_publish_time;
	}

	public String getWinner_luck_num() {
		return winner_luck_num;
	}

	public void setWinner_luck_num(String winner_luck_num) {
		this.winner_luck_num = winner_luck_num;
	}

	public String getSearch_luck_nums() {
		return search_luck_nums;
	}

	public void setSearch_luck_nums(String search_luck_nums) {
		this.search_luck_nums = search_luck_nums;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getLuck_num() {
		return luck_num;
	}

	public void setLuck_num(String luck_num) {
		this.luck_num = luck_num;
	}

	public long getTm() {
		return tm;
	}

	/**
	 * Takes an int that is widened to the long field, so this setter covers only tm values within
	 * int range, while the constructor accepts a full long.
	 */
	public void setTm(int tm) {
		this.tm = tm;
	}

	public int getHas() {
		return has;
	}

	public void setHas(int has) {
		this.has = has;
	}

	public int getRemaining() {
		return remaining;
	}

	public void setRemaining(int remaining) {
		this.remaining = remaining;
	}

}
