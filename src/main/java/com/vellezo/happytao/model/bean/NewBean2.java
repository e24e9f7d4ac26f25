/*
 * Holds one listing entry as string fields, plus a per-entry countdown toward a reveal moment. The
 * countdown is derived from tm, in seconds, as the milliseconds left until ten seconds past tm.
 * timeStart builds an Android CountDownTimer (MyCout) for that span; each tick formats the
 * remaining time and passes it to the registered TimerCallBack, and onFinish reports the id and
 * position given to timeStart. The timer and callback are transient, so a deserialized copy has
 * neither until setTimesCallBack and timeStart are called again.
 */
package com.vellezo.happytao.model.bean;

import android.os.CountDownTimer;
import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class NewBean2 implements Serializable {
	private String other_user_center;
	private String publish_time;
	private String num;
	private String thumb;
	private String next_isssue;
	private String title;
	private String winner_id;
	private String luck_num;
	private String history_open;
	private String username;
	private String uid;
	private String user_id;
	private String productid;
	private String nickname;
	
	private long open_secs;
	/**
	 * Starts as true and is recomputed on every getNickname call, so it reflects the last nickname
	 * read, not the last one set.
	 */
	public boolean isPrizeOpen = true;

	public long getTimes() {
		// Returns the value computed from tm, not the times field, so neither setTimes nor the
		// constructor's times argument affects this result.
		return getParseTimes();
	}

	public void setTimes(long times) {
		this.times = times;
	}

	private long times;
	public boolean isStart;

	public void setTm(long tm) {
		this.tm = tm;

	}

	public long getTm() {
		return tm;
	}

	public long tm;

	private int leftCount;

	public int getLeftCount() {
		return leftCount;
	}

	public void setLeftCount(int leftCount) {
		this.leftCount = leftCount;
	}

	// 剩余毫秒数: tm(秒) 加 10 秒后减去当前时间; tm 为 0 时返回 0
	private long getParseTimes() {
		long deadline = 0;
		if (getTm() != 0) {
			// For example, tm = 100 gives a deadline of 110,000 ms; at a current time of 105,000
			// ms the result is 5,000, and once the clock passes the deadline the result is
			// negative.
			deadline = (getTm() * 1000) + 10 * 1000;
			return deadline - System.currentTimeMillis();
		} else {
			return deadline;
		}
	}

	public String getNickname() {
		// Reading the nickname also updates isPrizeOpen: the literal "???" sets it to false, and
		// anything else, including null, sets it to true.
		if ("???".equals(nickname)) {
			isPrizeOpen = false;
		} else {
			isPrizeOpen = true;
		}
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

	public NewBean2(String other_user_center, String publish_time, String num,
			String thumb, String next_isssue, String title, long open_secs,
			String winner_id, String luck_num, String history_open,
			String username, String uid, String user_id, String productid,
			String nickname, long times, int leftCount) {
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
		this.times = times;
		this.leftCount = leftCount;
	}

	public static String get_date_str(String format, long time) {
		// Creates a new formatter on every call; format takes the long as milliseconds since the
		// epoch and renders it in the default time zone.
		return new SimpleDateFormat(format).format(time);
	}

	public NewBean2() {

	}

	long startT;
	private transient MyCout counter;
	private boolean isSend = false;
	private int position;
	private String id;

	/**
	 * If tm is 0 the span computation is skipped and startT keeps its earlier value, which is 0 on
	 * a fresh object. Each call assigns a new timer to counter without cancelling the previous
	 * one, so call timeStop before restarting.
	 */
	public void timeStart(String id, int position) {
		this.id = id;
		this.position = position;
		// Resetting isSend lets this new run report timeFinish once.
		isSend = false;
		isStart = true;
		if (getTm() != 0) {
			startT = (getTm() * 1000) + 10 * 1000;
			startT = startT - System.currentTimeMillis();
		}
		counter = new MyCout(startT, 10);
		counter.start();
	}

	/**
	 * Cancelling also sets isSend, which keeps a pending finish from reporting timeFinish; if no
	 * counter exists yet, the flags are left unchanged.
	 */
	public void timeStop() {
		if (counter != null) {
			counter.cancel();
			isSend = true;
			isStart = false;
		}
	}

	class MyCout extends CountDownTimer {

		public MyCout(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// The remaining milliseconds are shown as minutes, seconds and milliseconds; for
			// instance, 65,432 ms gives "01:05.432" in a time zone whose offset is a whole number
			// of hours.
			String cout = get_date_str("mm:ss.SS", millisUntilFinished);

			if (timesCallBack != null) {
				timesCallBack.timerCallBack(cout);
			}
		}

		@Override
		public void onFinish() {
			Log.i("info", "onFinish");
			if (timesCallBack != null) {
				timesCallBack.timerCallBack("即将揭晓");
			}
			// isSend is still false only if neither timeStop nor an earlier finish has run since
			// timeStart, so timeFinish fires at most once per run; the timeStop call below sets it
			// to true.
			if (!isSend && timesCallBack != null) {
				timesCallBack.timeFinish(id, position);
			}
			timeStop();
		}
	}

	private transient TimerCallBack timesCallBack;

	public void setTimesCallBack(TimerCallBack timesCallBack) {
		// Only the first non-null callback is kept, and later calls are ignored, so a new listener
		// cannot replace an existing one on the same object.
		if (this.timesCallBack == null) {

			this.timesCallBack = timesCallBack;
		}
	}

	public interface TimerCallBack {
		void timerCallBack(String cout);

		void timeFinish(String id, int position);
	}
}
