/*
 * Shopping-cart line that holds goods name, id, price, count, total, yu and image URL as strings,
 * plus a chosen flag. Every value comes in through the constructor and can be replaced by a
 * setter. Nothing is converted or validated, so price and total text are kept exactly as given.
 */
package com.vellezo.happytao.model.bean;

// 购物车清单
public class GoodsBean {   
	private String goodsname=null;
	private String goods_id=null;
	private String price=null;
	private String number=null;
	private String total=null;
	private String yu=null;
	private String imgurl=null;
	/**
	 * The only non-string field; it is set at construction and then changed through setChoosed.
	 */
	private  boolean isChoosed;
	/**
	 * There is no no-argument constructor, so every instance needs all eight values at once.
	 */
	public GoodsBean(String goodsname, String goods_id, String price,
			String number, String total, String yu, String imgurl,boolean isChoosed) {
		super();
		this.goodsname = goodsname;
		this.goods_id = goods_id;
		this.price = price;
		this.number = number;
		this.total = total;
		this.yu = yu;
		this.imgurl = imgurl;
		this.isChoosed=isChoosed;
	}
	public String getGoodsname() {
		return goodsname;
	}
	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getYu() {
		return yu;
	}
	public void setYu(String yu) {
		this.yu = yu;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public boolean isChoosed() {
		return isChoosed;
	}
	public void setChoosed(boolean isChoosed) {
		this.isChoosed = isChoosed;
	}

}
