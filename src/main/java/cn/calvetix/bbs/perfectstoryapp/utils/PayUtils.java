/*
 * Static helpers for the payment WebView flow. They find the device's IPv4 address, check WeChat
 * pay parameter strings for emptiness, and classify page URLs by matching them against prefixes
 * and regexes from WtShopConstants. They also extract the text between 《 and 》 in a QR scan
 * result.
 */
package cn.calvetix.bbs.perfectstoryapp.utils;

import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付工具类
 */
public class PayUtils {

	/**
	 * 获取手机IP地址
	 *
	 * @return
	 */
	public static String getIpAddress() {
		try {
			// Walks every interface and each of its addresses in enumeration order. It returns the
			// first IPv4 address that is not loopback and skips IPv6. It returns null when none is
			// found or when any exception is thrown.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			     en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 判断字符串是否为空
	 *
	 * @param context
	 * @return
	 */
	public static boolean isEmptyContext(String context) {
		// TextUtils.isEmpty is true for null or for a zero-length string.
		return TextUtils.isEmpty(context);
	}

	public static boolean isEmptyWxAppId() {
		return isEmptyContext("appid");
	}

	public static boolean isEmptyWxPartnerid() {
		return isEmptyContext("partnerid");
	}

	public static boolean isEmptyWxPrepayid() {
		return isEmptyContext("prepayid");
	}

	public static boolean isEmptyWxPackage() {
		return isEmptyContext("package");
	}

	public static boolean isEmptyWxNoncestr() {
		return isEmptyContext("noncestr");
	}

	public static boolean isEmptyWxTimestamp() {
		return isEmptyContext("timestamp");
	}

	public static boolean isEmptyWxSign() {
		return isEmptyContext("sign");
	}

	/**
	 * 判断微信支付参数是否完整
	 *
	 * @return
	 */
	public static boolean isParamEmpty() {
		return isEmptyWxAppId() || isEmptyWxPartnerid() || isEmptyWxPrepayid() || isEmptyWxPackage
				() || isEmptyWxNoncestr() || isEmptyWxTimestamp() || isEmptyWxSign();
	}

	/**
	 * 判断是否是二维码扫描主页面
	 *
	 * @param url
	 * @return
	 */
	public static boolean isLoadTypeScan(String url) {
		// A case-sensitive prefix test. A null url throws NullPointerException, and the same holds
		// for the chat and WeChat-login checks below.
		return url.startsWith(WtShopConstants.LOAD_TYPE_SCAN);
	}

	/**
	 * 判断是否是在线聊天页面
	 *
	 * @param url
	 * @return
	 */
	public static boolean isLoadTypeChat(String url) {
		return url.startsWith(WtShopConstants.LOAD_TYPE_CHAT);
	}

	/**
	 * 判断是否是微信登录页面
	 *
	 * @param url
	 * @return
	 */
	public static boolean isWeixinLogin(String url) {
		return url.startsWith(WtShopConstants.LOAD_weixin_login);
	}

	/**
	 * 判断是否是微信支付页面
	 *
	 * @param url
	 * @return
	 */
	public static boolean isLoadTypeWxPay(String url) {
		// The URL is lowercased first, so "WeiXinPay" matches. matches() must cover the whole
		// string, which is why the pattern is wrapped in ".*".
		return url.toLowerCase().matches(WtShopConstants.LOAD_TYPE_WXPAY);
	}

	/**
	 * 判断是否是支付宝支付页面
	 *
	 * @param url
	 * @return
	 */
	public static boolean isLoadTypeAliPay(String url) {
		return url.toLowerCase().matches(WtShopConstants.LOAD_TYPE_ALIPAY);
	}

	/**
	 * 裁剪二维页面扫描结果
	 *
	 * @param cuturl
	 * @return
	 */
	public static String cutScanResult(String cuturl) {
		// 取出《》之间的部分
		String regex = WtShopConstants.SCAN_QRCODE_RULE;
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(cuturl);
		// find() takes the first pair, and the lazy group stops at the first 》. For example,
		// "x《abc》y《d》" gives "abc", and input with no pair gives "".
		if (m.find()) {
			cuturl = m.group(1);
		} else {
			cuturl = "";
		}
		return cuturl;
	}
}
