package com.vellezo.happytao.utils.db;

/** One cached response of HttpUtil, a row of DBManger's DbUtils table: id (the key), the request url and its body. */
public class NetWorkEntrity {
    private int id;
    private String url;
    private String dataJson;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }
}
