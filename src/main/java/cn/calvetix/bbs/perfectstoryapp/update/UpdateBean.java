/*
 * Holds the hot-update response: one data object with the hot flag, the version, download and page
 * addresses, five numbered update URLs and a list of guide images. Every field is private and has
 * only a getter, so nothing in these classes sets a value.
 */
package cn.calvetix.bbs.perfectstoryapp.update;

import java.util.List;

/**
 * 热更新接口返回的数据
 */
public class UpdateBean {
	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		private String is_hot;// 是否热更新，"1"为热更新
		private String ver;// 最新版本号
		private String androidurl;// 安装包下载地址
		private String wel_url;// WebView地址
		/**
		 * update_url0 to update_url4 are returned as stored, with no checks. Any field left
		 * unfilled is null.
		 */
		private String update_url0;
		private String update_url1;
		private String update_url2;
		private String update_url3;
		private String update_url4;
		private List<String> imgsrc;// 引导图资源列表

		public String getIs_hot() {
			return is_hot;
		}

		public String getVer() {
			return ver;
		}

		public String getAndroidurl() {
			return androidurl;
		}

		public String getWel_url() {
			return wel_url;
		}

		public String getUpdate_url0() {
			return update_url0;
		}

		public String getUpdate_url1() {
			return update_url1;
		}

		public String getUpdate_url2() {
			return update_url2;
		}

		public String getUpdate_url3() {
			return update_url3;
		}

		public String getUpdate_url4() {
			return update_url4;
		}

		public List<String> getImgsrc() {
			return imgsrc;
		}
	}
}
