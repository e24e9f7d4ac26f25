/*
 * Collects the app's network constants: integer result codes and the full URLs of server
 * endpoints, most on one API host. Callers compose request URLs by appending values to these
 * strings, so their trailing parts matter.
 */
package com.vellezo.happytao.utils;

public class ConstantValues {
    /**
     * Fetch outcomes and the URL error use codes in the 1000 range, deletion outcomes codes in the
     * 2000 range; each value is distinct.
     */
    public static final int GET_NET_SUCCEED = 1001;
    public static final int GET_NET_FAILED = 1000;
    public static final int DEL_RESULT_FAILED = 2001;
    public static final int DEL_RESULT_SUCCEED = 2002;
    public static final int THE_URL_ERROR = 1010;


   /**
    * Host root with a trailing slash; THE_HOME_URL is the same host and port followed by a path.
    */
   public final static String HOST_NAME = "http://203.0.113.47:5003/";

    public static final String THE_HOME_URL = "http://203.0.113.47:5003/index";

    /**
     * Constants ending in "pageNo=" expect a page number appended, and those ending in "?" expect
     * a query string appended.
     */
    public static final String THE_QIANG_URL = "http://api.shop.example/products?pageNo=";
    public static final String THE_DUOBAO_URL = "http://api.shop.example/user_pay_bo_records?";
    public static final String URL_NOTIFY_WINER = "http://api.shop.example/notify_winer";
    public static final String URL_NEW_PUBLISH = "http://api.shop.example/new_publish";
    public static final String URL_FlUSH_NEW_PUBLISH = "http://api.shop.example/flush_new_publish";
    public static final String THE_SHOWBILL_URL = "http://api.shop.example/show_sharedorder";
    /**
     * Ends in "user_id=", so the caller appends a user id.
     */
    public static final String THE_USER_IMG_URL = "http://api.shop.example/show_user_picture?user_id=";
    public static final String THE_SHOWCONF_URL = "http://api.shop.example/show_conf?";
    public static final String THE_SENDCODE_URL = "http://api.shop.example/send_code";
    public static final String THE_NICK_URL = "http://api.shop.example/set_nickname";

    public static final String THE_RECHARGE_URL = "http://api.shop.example/recharge";
    /**
     * Same string as THE_GOBILL_URL; both end in "productid=" and take a product id appended.
     */
    public static final String THE_TO_PAY_URL = "http://api.shop.example/go_bill?productid=";
    public static final String THE_PAYBILL_URL = "http://api.shop.example/create_bill_order";
    public static final String THE_GOBILL_URL = "http://api.shop.example/go_bill?productid=";
    public static final String THE_PAYBILL_JD_URL = "http://api.shop.example/jdpay/api/recharge";
    public static final String THE_PAYBILL_IAPPPAY_URL = "http://api.shop.example/iapppay/recharge";
    public static final String THE_PAYBILL_IAPPPAY_Z_URL = "http://api.shop.example/iapppay/create_cart";

    public static final String URL_MY_CODE = "http://api.shop.example/cashcode";
    /**
     * These two differ only in isWinner, 1 versus 0, and both take a page number appended.
     */
    public static final String THE_GEREN_ZHONGJIANG_URL = "http://api.shop.example/show_bill_records_2?isWinner=1&pageNo=";
    public static final String THE_GEREN_DUOBAO_URL = "http://api.shop.example/show_bill_records_2?isWinner=0&pageNo=";
    public static final String THE_GEREN_SAIDAN_URL = "http://api.shop.example/show_showbill?pageNo=";

    public static final String HUODONG = "http://api.shop.example/hd";
    public static final String KEFUZHIXUN = "http://api.shop.example/consult";
    public static final String THE_FEEDBACK_URL = "http://api.shop.example/feedback";
    public static final String help = "http://api.shop.example/questions";
    public static final String show_consumer = "http://api.shop.example/show_consumer";
    public static final String aboutMe = "http://api.shop.example/show_aboutus ";
    public static final String GUIZHE = "http://api.shop.example/show_rule";
    public static final String serviceProtocol = "http://api.shop.example/show_service";


}
