package com.vellezo.happytao.model.bean;

/** Payment order holder of the checkout and recharge screens; they keep one but fill nothing in it. */
public class BillOrderBean {
}
