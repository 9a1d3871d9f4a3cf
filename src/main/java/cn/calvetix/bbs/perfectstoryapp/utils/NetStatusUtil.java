/*
 * Reports whether an active network is connected. It returns false when the connectivity service
 * or the active network info is missing.
 */
package cn.calvetix.bbs.perfectstoryapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetStatusUtil {

	/**
	 * 判断当前是否有已连接的网络
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
