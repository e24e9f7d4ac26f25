/*
 * Holds one item's string fields, and on a separate instance used as a parser it turns one JSON
 * page into item beans. setCommodiy_Data_Extract reads msg.leftCount and msg.data and builds one
 * bean per array element. It appends each bean to commlist, which accumulates across pages and is
 * recreated on page 1, and to moreList, which is cleared on every call. Parse failures are
 * reported to the handler as message 2001 instead of being thrown.
 */
package com.vellezo.happytao.model.bean;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommodityBean {  
	/**
	 * Overwritten from msg.leftCount on each parse, so it reflects the latest page.
	 */
	public int leftCount = 0;//还剩多少个人
	private String already=null;
	private String thumb=null;
	private String title=null;
	private String detail=null;
	private String total=null;
	private String remaining=null;
	private String issue=null;
	private String go_bill=null;
	private String _id=null;
	public List<CommodityBean> commlist = null;
	public List<CommodityBean> moreList = new ArrayList<CommodityBean>();
	/**
	 * 解析最新揭晓数据，出错时向handler发送2001
	 */
	public List<CommodityBean> setCommodiy_Data_Extract(String data,int page,Handler handler) {
		try {
			// Page 1 must come first, because only it creates commlist; later pages append to that
			// same list.
			if (page == 1) {
				commlist = new ArrayList<CommodityBean>();
			}

			// After loading page 2, moreList holds only page 2's beans, while commlist holds the
			// beans of pages 1 and 2.
			moreList.clear();
			JSONObject response = new JSONObject(data);
			// If the msg object or the data array is absent, optJSON returns null, and the next
			// dereference throws a NullPointerException that is caught below.
			JSONObject msg = response.optJSONObject("msg");
			leftCount = msg.optInt("leftCount");
			JSONArray array = msg.optJSONArray("data");
			for (int i = 0; i < array.length(); i++) {

				JSONObject item = array.optJSONObject(i);

				CommodityBean bean = new CommodityBean();
				
				// optString returns a default value instead of throwing when a key is absent, so
				// one missing field does not stop the loop.
				bean.setAlready(item.optString("already"));
				bean.set_id(item.optString("_id"));
				bean.setGo_bill(item.optString("go_bill"));
				bean.setIssue(item.optString("issue"));
				bean.setRemaining(item.optString("remaining"));
				bean.setThumb(item.optString("thumb"));
				bean.setTitle(item.optString("title"));
				bean.setTotal(item.optString("total"));
				bean.setDetail(item.optString("detail"));

				commlist.add(bean);
				
				moreList.add(bean);
			}

		} catch (JSONException e) {	
			// Every failure sends the same 2001 message, and any beans added before the failure
			// stay in both lists.
			handler.sendEmptyMessage(2001);
		} catch (NullPointerException e) {
			handler.sendEmptyMessage(2001);
		} catch (RuntimeException e) {
			handler.sendEmptyMessage(2001);
		} catch (Exception e) {
			handler.sendEmptyMessage(2001);
		}

		// Returns the accumulated list, which may be only partly filled after an error.
		return commlist;
	}  
	
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getGo_bill() {
		return go_bill;
	}
	public void setGo_bill(String go_bill) {
		this.go_bill = go_bill;
	}
	public String getAlready() {
		return already;
	}
	public void setAlready(String already) {
		this.already = already;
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
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getRemaining() {
		return remaining;
	}
	public void setRemaining(String remaining) {
		this.remaining = remaining;
	}
	public String getIssue() {
		return issue;
	}
	public void setIssue(String issue) {
		this.issue = issue;
	}
}
