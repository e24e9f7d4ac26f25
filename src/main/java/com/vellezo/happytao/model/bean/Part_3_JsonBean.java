/*
 * Parses the "part_3" array of a JSON object into beans that hold each element's id, issue, title,
 * thumb and detail, plus the already, total and remaining counts, all kept as strings. The
 * instance that parses keeps the last result in homelist and returns it, while the beans it
 * creates hold the data.
 */
package com.vellezo.happytao.model.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Part_3_JsonBean {
    private String _id = null;
    private String go_bill = null;
    private String already = null;
    private String thumb = null;
    private String title = null;
    private String detail = null;
    private String total = null;
    private String remaining = null;
    private String issue = null;

    /**
     * The parser never sets this, so parsed beans keep 0 unless a caller assigns it.
     */
    public int leftCount = 0;

    /**
     * 解析part_3数组为Part_3_JsonBean集合,并返回;
     */
    public List<Part_3_JsonBean> setPart_3_JsonBean(JSONObject msg) throws JSONException {
        // A missing "part_3" key gives an empty string here, which is not a JSON array, so the
        // declared JSONException is thrown.
        JSONArray ja_part_3 = new JSONArray(msg.optString("part_3"));
        // Each call replaces homelist with a fresh list, so a list returned by an earlier call is
        // left unchanged.
        homelist = new ArrayList<Part_3_JsonBean>();
        for (int i = 0; i < ja_part_3.length(); i++) {
            JSONObject object_part_3 = ja_part_3.optJSONObject(i);
            Part_3_JsonBean bean = new Part_3_JsonBean();
            // optString returns an empty string for a missing key, so parsed fields are empty
            // rather than null; go_bill is never read from the JSON and stays null.
            bean.setAlready(object_part_3.optString("already"));
            bean.set_id(object_part_3.optString("_id"));
            bean.setIssue(object_part_3.optString("issue"));

            bean.setRemaining(object_part_3.optString("remaining"));
            bean.setThumb(object_part_3.optString("thumb"));
            bean.setTitle(object_part_3.optString("title"));
            bean.setTotal(object_part_3.optString("total"));
            bean.setDetail(object_part_3.optString("detail"));

            homelist.add(bean);
        }
        return homelist;
    }

    private List<Part_3_JsonBean> homelist = null;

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
