/*
 * Holds seven string values (sum, mod_num, price, luck_num, phase, cqssc_num and to_page), set
 * together through the constructor and changeable one at a time through setters.
 */
package com.vellezo.happytao.model.bean;

public class ProductidmsgBean {
	
	private String sum = null;
	private String mod_num = null;
	private String price = null;
	private String luck_num = null;
	private String phase = null;
	private String cqssc_num = null;
	private String to_page = null;
	/**
	 * The null initializers are always overwritten here, and there is no no-argument constructor,
	 * so each field takes the passed value, which may itself be null.
	 */
	public ProductidmsgBean(String sum, String mod_num, String price,
			String luck_num, String phase, String cqssc_num, String to_page) {
		super();
		this.sum = sum;
		this.mod_num = mod_num;
		this.price = price;
		this.luck_num = luck_num;
		this.phase = phase;
		this.cqssc_num = cqssc_num;
		this.to_page = to_page;
	}
	public String getSum() {
		return sum;
	}
	public void setSum(String sum) {
		this.sum = sum;
	}
	public String getMod_num() {
		return mod_num;
	}
	public void setMod_num(String mod_num) {
		this.mod_num = mod_num;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getLuck_num() {
		return luck_num;
	}
	public void setLuck_num(String luck_num) {
		this.luck_num = luck_num;
	}
	public String getPhase() {
		return phase;
	}
	public void setPhase(String phase) {
		this.phase = phase;
	}
	public String getCqssc_num() {
		return cqssc_num;
	}
	public void setCqssc_num(String cqssc_num) {
		this.cqssc_num = cqssc_num;
	}
	public String getTo_page() {
		return to_page;
	}
	public void setTo_page(String to_page) {
		this.to_page = to_page;
	}

}
