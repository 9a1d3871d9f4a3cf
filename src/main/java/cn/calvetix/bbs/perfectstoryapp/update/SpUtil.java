/*
 * Writes and reads strings in the private shared-preferences file named by
 * UpdateData.SqStorageFileName. Each call reopens that file into the static field sp, so the field
 * always refers to the file used by the latest call.
 */
package cn.calvetix.bbs.perfectstoryapp.update;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
	private static SharedPreferences sp;

	// 保存字符串到sharePreferences
	public static void spSave(Context context, String key, String sqvalue) {
		sp = context.getSharedPreferences(UpdateData.SqStorageFileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();// 获取编辑器
		editor.putString(key, sqvalue);

		// commit writes to disk synchronously before returning, so a later spGet in the same flow
		// sees the value. Its boolean result is not checked.
		editor.commit();
	}

	// 获取sharePreferences里字符串信息
	public static String spGet(Context context, String key, String sqdef) {
		sp = context.getSharedPreferences(UpdateData.SqStorageFileName,
				Context.MODE_PRIVATE);

		// A key that was never saved returns sqdef. UpdateUtil passes "" for this, and its
		// empty-string checks depend on it.
		return sp.getString(key, sqdef);
	}
}
