/*
 * Shared constants for the WebView and payment code. They include the URL prefixes and regexes
 * PayUtils uses to classify pages, the scan request code and result extra names, Alipay status
 * strings, and WeChat pay parameter keys. All fields of an interface are implicitly public static
 * final, so implementing classes can use them unqualified.
 */
package cn.calvetix.bbs.perfectstoryapp.utils;

/**
 * H5和微信参数跳转监听配置
 */
public interface WtShopConstants {
	// 对应在线聊天部分的监听字符串
	String LOAD_TYPE_CHAT = "mqqwpa://im/chat?chat_type=wpa";
	/**
	 * isLoadTypeScan checks this only as a prefix, so any characters after "scannr" still match.
	 */
	String LOAD_TYPE_SCAN = "http://shop.example/?scannr";
	String SCAN_RESULT_HEADURL = "http://shop.example/scan.php?code=";
	// 对应二维码扫描的监听字符串
	String SCAN_QRCODE_RULE = "《(.*?)》";
	/**
	 * Request code for the scan activity, used to recognise its result.
	 */
	int SCAN_DEFAULT_REQUESTCODE = 100;
	String SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";
	String SCAN_RESULT = "SCAN_RESULT";
	// 打开扫描控件的Action
	String ACTION_SCAN_ZXING = "com.google.zxing.client.android.SCAN";
	// 默认页面编码
	String CODE_FORMAT_DEFAULT = "utf-8";
	// 完成跳转功能时长时间
	int SPLASH_DISPLAY_LENGTH = 1000;
	// 对应微信支付页面的监听字符串
	String LOAD_TYPE_WXPAY = ".*weixinpay.*";
	/**
	 * Alipay status strings are kept as text, so they must be compared with equals rather than as
	 * numbers.
	 */
	String ALIPAY_STATE_SUCCESS = "9000";
	// 对应支付宝支付页面的监听字符串
	String LOAD_TYPE_ALIPAY = ".*alipay.*";
	String ALIPAY_STATE_FILE_WAIT = "8000";
	String ALIPAY_STATE_FILE_ERROR = "4000";
	String ALIPAY_STATE_FILE_CANCEL = "6001";
	String ALIPAY_STATE_FILE_NETERROR = "6002";
	// 对应微信登陆监听字符串
	String LOAD_weixin_login = "https://open.weixin.qq.com/connect/qrconnect";

	// 商品下单完成跳转前置页面地址的传递参数
	String KEY_WXPAY_TRADE_NO = "out_trade_no";
	// 微信支付回调的支付参数
	String KEY_WXPAY_APPID = "appid";
	/**
	 * These keys match the literal names passed to the isEmptyWx methods in PayUtils.
	 */
	String KEY_WXPAY_PARTNERID = "partnerid";
	String KEY_WXPAY_PACKAGE = "package";
	String KEY_WXPAY_NONCESTR = "noncestr";
	String KEY_WXPAY_TIMESTAMP = "timestamp";
	String KEY_WXPAY_PREPAYID = "prepayid";
	String KEY_WXPAY_SIGN = "sign";

	// 支付完成跳转的成功页面和失败页面参数
	String KEY_WXPAY_TRADE_SUCCESSURL = "successUrl";
	String KEY_WXPAY_TRADE_FAILURL = "failUrl";

}
