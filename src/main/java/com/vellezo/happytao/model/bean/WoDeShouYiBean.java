package com.vellezo.happytao.model.bean;

/** One referral income entry (/income msg.data[]; the id key is upper-case ID). */
public class WoDeShouYiBean {
	private String score;
	private String create_time;
	private String ID;

	public WoDeShouYiBean(String score, String create_time, String ID) {
		this.score = score;
		this.create_time = create_time;
		this.ID = ID;
	}

	public String getScore() {
		return score;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getID() {
		return ID;
	}
}
