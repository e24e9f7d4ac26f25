package com.vellezo.happytao.utils.db;

/**
 * One cached response of HttpUtil, a row of DBManger's DbUtils table: the request url, which is also the
 * key (id), so a newer answer for the same url replaces the older one, and its body.
 */
public class NetWorkEntrity {
    private String id;
    private String url;
    private String dataJson;

    public void setUrl(String url) {
        this.url = url;
        this.id = url;
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }
}
