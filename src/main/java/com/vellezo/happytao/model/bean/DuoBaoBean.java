/*
 * Immutable holder of one purchase record: the constructor takes all twenty-one values in field
 * order and the getters hand them back, with no parsing or checks. Counts, ids and times other
 * than tm and open_secs stay as the server's strings, so a screen must convert them itself before
 * any arithmetic or comparison.
 */
package com.vellezo.happytao.model.bean;

/** One of my purchase records (/user_pay_bo_records msg.data[]); the winner_* and winner fields come from its "winner" object. */
public class DuoBaoBean {
	/**
	 * Kept as an int, unlike most fields; its codes are the server's and are not checked here.
	 */
	private int status;
	private String count;
	private int has;
	private String thumb;
	private String title;
	private String detail;
	private String winner;
	private String username;
	private String winner_count;
	private String publish_time;
	private String user_id;
	private String uid;
	private String head_picture;
	private String nickname;
	private String luck_num;
	private String search_luck_nums;
	private String remaining;
	private long tm;
	private long open_secs;
	private String total;
	private String id;

	/**
	 * Twenty-one parameters, mostly strings: a caller that swaps two neighbours such as user_id
	 * and uid still compiles but fills the wrong fields, so keep the argument order matched to the
	 * field list.
	 */
	public DuoBaoBean(int status, String count, int has, String thumb, String title, String detail, String winner, String username, String winner_count, String publish_time, String user_id, String uid, String head_picture, String nickname, String luck_num, String search_luck_nums, String remaining, long tm, long open_secs, String total, String id) {
		this.status = status;
		this.count = count;
		this.has = has;
		this.thumb = thumb;
		this.title = title;
		this.detail = detail;
		this.winner = winner;
		this.username = username;
		this.winner_count = winner_count;
		this.publish_time = publish_time;
		this.user_id = user_id;
		this.uid = uid;
		this.head_picture = head_picture;
		this.nickname = nickname;
		this.luck_num = luck_num;
		this.search_luck_nums = search_luck_nums;
		this.remaining = remaining;
		this.tm = tm;
		this.open_secs = open_secs;
		this.total = total;
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public String getCount() {
		return count;
	}

	public int getHas() {
		return has;
	}

	public String getThumb() {
		return thumb;
	}

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}

	public String getUsername() {
		return username;
	}

	public String getWinner_count() {
		return winner_count;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getLuck_num() {
		return luck_num;
	}

	public String getSearch_luck_nums() {
		return search_luck_nums;
	}

	public String getRemaining() {
		return remaining;
	}

	public long getOpen_secs() {
		return open_secs;
	}

	public String getTotal() {
		return total;
	}

	public String getId() {
		return id;
	}
}
