/*
 * Serializable record of one lottery round that can drive its own countdown on a TextView. start
 * converts open_secs to milliseconds and runs a GoodCounter that ticks every 10 ms. Each tick
 * writes the remaining time into tv as mm:ss.SS. On finish it shows a fixed text and calls
 * callback once with productid. The view, callback and counter are transient, so they are not
 * serialized and must be set again after deserialization.
 */
package com.vellezo.happytao.model.bean;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;

/** 最新揭晓的倒计时 */
public class GoodRecent implements Serializable {
	// 给一个倒计时结束的回调接口
	public interface CountCallback {
		public void finish(String productId);
	}

	/**
	 * Set to null after it fires once, so a restarted timer only calls back if a new callback has
	 * been set.
	 */
	public transient CountCallback callback;
	public transient TextView tv;
	public transient GoodCounter counter;
	//是否正在跑
	public boolean isRunning;
	/**
	 * 用户中心的id
	 */
	public String other_user_center;
	/**
	 * 揭晓时间
	 */
	public String publish_time;
	/**
	 * 购买的条数
	 */
	public String num;
	/**
	 * 商品缩略图
	 */
	public String thumb;
	/**
	 * 第几期
	 */
	public String next_isssue;
	/**
	 * 彩票剩余时间
	 */
	public long open_secs;
	/**
	 * 彩票名称
	 */
	public String title;
	/**
	 * 中奖者用户id
	 */
	public String winner_id;
	/**
	 * 中奖号码
	 */
	public String luck_num;
	/**
	 * 第多少期
	 */
	public String history_open;
	/**
	 * 中奖者用户名
	 */
	public String username;
	/**
	 * 中奖者昵称
	 */
	public String nickname;
	/**
	 * uid
	 */
	public String uid;
	/**
	 * 用户ID
	 */
	public String user_id;
	/**
	 * 免费彩票ID
	 */
	public String productid;
	/**
	 * 彩票剩余时间
	 */
	public long totalTime;
	/**
	 * 还剩多少人
	 */
	public int leftCount;

	public GoodRecent() {
		super();
	}

	/**
	 * Only stores the values and starts no countdown; start later replaces the totalTime given
	 * here.
	 */
	public GoodRecent(String other_user_center, String publish_time,
			String num, String thumb, String next_isssue, long open_secs,
			String title, String winner_id, String luck_num,
			String history_open, String username, String nickname, String uid,
			String user_id, String productid, long totalTime, int leftCount) {
		super();
		this.other_user_center = other_user_center;
		this.publish_time = publish_time;
		this.num = num;
		this.thumb = thumb;
		this.next_isssue = next_isssue;
		this.open_secs = open_secs;
		this.title = title;
		this.winner_id = winner_id;
		this.luck_num = luck_num;
		this.history_open = history_open;
		this.username = username;
		this.nickname = nickname;
		this.uid = uid;
		this.user_id = user_id;
		this.productid = productid;
		this.totalTime = totalTime;
		this.leftCount = leftCount;
	}

	public void start() {
		// 转成毫秒
		totalTime = open_secs * 1000;
		
		// If open_secs is zero or less, nothing starts and isRunning keeps its old value, although
		// totalTime is still overwritten.
		if(totalTime>0){
			// Each call counts from the present open_secs: a running timer is cancelled and a new
			// one made.
			if (counter != null) {
				counter.cancel();
			}
			// For example, open_secs 90 gives 90000 ms, counted down in 10 ms steps.
			counter = new GoodCounter(totalTime, 10L);
			isRunning = true;
			counter.start();	
		}
	}

	public void stop() {
		// Clears the flag even when no timer exists. start() makes a new counter.
		isRunning = false;
		if (counter != null) {
			counter.cancel();
		}
	}

	class GoodCounter extends CountDownTimer {
		public GoodCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Without a view, the finish still reaches the callback; it just writes no text.
			if (tv != null) {
				tv.setText("即将揭晓");
				this.cancel();
			}
			if (callback != null) {
				callback.finish(productid);
				callback = null;
			}
		}

		@Override
		public void onTick(long time) {
			if (tv != null) {
				// The pattern has no hour field, so only the minute, second and millisecond parts
				// of the remaining time appear.
				tv.setText(get_date_str("mm:ss.SS", time));
			}
		}

		public String get_date_str(String pattern, long time) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			return format.format(Long.valueOf(time));
		}
	}
}
