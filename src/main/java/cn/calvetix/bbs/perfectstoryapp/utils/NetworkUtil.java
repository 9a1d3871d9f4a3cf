/*
 * Sends a form-encoded POST through OkHttp synchronously, which blocks the calling thread. Any
 * status outside 200-299 becomes an IOException that carries the URL and the code.
 */
package cn.calvetix.bbs.perfectstoryapp.utils;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求工具类
 */
public class NetworkUtil {

	/**
	 * 以表单形式POST参数，返回响应内容；请求失败时抛出异常
	 */
	public static String doPost(String url, Map<String, Object> params) throws IOException {
		FormBody.Builder body = new FormBody.Builder();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			// String.valueOf turns a null value into the text "null" instead of dropping the
			// field.
			body.add(param.getKey(), String.valueOf(param.getValue()));
		}
		Request request = new Request.Builder().url(url).post(body.build()).build();
		try (Response response = new OkHttpClient().newCall(request).execute()) {
			if (!response.isSuccessful()) {
				throw new IOException("doPost " + url + " -> " + response.code());
			}
			return response.body().string();
		}
	}
}
