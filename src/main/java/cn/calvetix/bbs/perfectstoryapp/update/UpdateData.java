/*
 * Holds constants for the update flow: the log tag, the name of the preferences file SpUtil uses,
 * and the keys UpdateUtil writes and reads in that file. The values are key names, not the data
 * itself.
 */
package cn.calvetix.bbs.perfectstoryapp.update;

/**
 * 热更新相关信息数据记录
 */

public class UpdateData {
	public static final String LogKey = "update__";// 回调记录tag
	public static final String
			SqStorageFileName =
			"iwebshop";// 存储常量文件名称
	public static final String SqGuideImgs = "SqGuideImgs";//引导图资源列表
	/**
	 * SqBASE_URL0 to SqBASE_URL4 are read in that order by UpdateUtil.getUpdateErr as fallback
	 * update endpoints, one key per retry.
	 */
	public static final String SqBASE_URL0 = "SqBASE_URL0";//请求根域名（包括/）

	public static final String SqBASE_URL1 = "SqBASE_URL1";//请求根域名（包括/）
	public static final String SqBASE_URL2 = "SqBASE_URL2";//备用域名2
	public static final String SqBASE_URL3 = "SqBASE_URL3";//备用域名3
	public static final String SqBASE_URL4 = "SqBASE_URL4";//备用域名4
	public static final String SqAndroidApkInstallUrl = "SqAndroidApkInstallUrl";

	public static final String SqApplicationBaseUrl = "SqApplicationBaseUrl";//WebView地址

	/**
	 * The stored value is parsed as a Double and compared with both the installed version name and
	 * the server's version.
	 */
	public static final String SqVersionNumber = "SqVersionNumber";//当前版本号


	public static final String
			BASE_URL =
			"http://update.example/";//固定业务域名

}
