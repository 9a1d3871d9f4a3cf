/*
 * Checks a server for an app update and applies the result. getInstance stores the context and
 * resets the retry count. getNetWorkData fetches JSON with OkHttp on a background thread and posts
 * message 0 (failure) or 1 (parsed) to handler. Message 1 runs getUpdateSuccess, which compares
 * version numbers. A hot update saves new URLs and guide images to preferences; any other update
 * schedules message 2, which opens the download URL in a browser. Message 0 runs getUpdateErr,
 * which retries with up to five stored fallback URLs.
 */
package cn.calvetix.bbs.perfectstoryapp.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 热更新
 */
public class UpdateUtil {
    /**
     * The static context is replaced on every getInstance call, so toasts, preferences and
     * startActivity use the context passed most recently.
     */
    private static Context context;
    /**
     * This is the URL for the next request. It is reset to the default only when getUpdateErrCount
     * is 0; otherwise it keeps the fallback that getUpdateErr chose.
     */
    private String httpurl;
    private Activity activity;
    private UpdateBean updateBean;
    /**
     * 0 means the default endpoint; values 1 to 5 map to the keys SqBASE_URL0 to SqBASE_URL4.
     */
    private int getUpdateErrCount = 0;

    private static UpdateUtil updateUtil;

    private UpdateUtil() {

    }

    public synchronized static UpdateUtil getInstance(Context cont) {
        context = cont;
        if (updateUtil == null) {
            updateUtil = new UpdateUtil();
        }
        // Resetting the count here makes each check that starts from getInstance begin again with
        // the default URL, even if an earlier check used up its retries.
        updateUtil.getUpdateErrCount = 0;
        return updateUtil;
    }

    public void getNetWorkData(final Activity actv) {
        // The activity is kept for the update dialog and for retries started by getUpdateErr.
        activity = actv;
        // 重试时使用getUpdateErr选出的备用域名
        if (getUpdateErrCount == 0) {
            httpurl = "https://update.example/index/index/get_content";
        }
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .get()
                .url(httpurl)
                .build();
        Call call = client.newCall(request);

        // OkHttp runs these callbacks on a background thread. They only record the result and hand
        // off to handler, so the UI work happens on handler's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(0);
                Log.e(UpdateData.LogKey, "getNetWorkDataErr:" + e.toString());


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it.
                    String netWorkData = response.body().string();
                    // An empty body counts as a failure and moves on to the next fallback URL.
                    if (netWorkData.equals("")) {
                        Log.e(UpdateData.LogKey, "getNetWorkData == null");
                        handler.sendEmptyMessage(0);
                    } else {
                        Log.e(UpdateData.LogKey, "getNetWorkData:" + netWorkData);
                        try {
                            // Malformed JSON throws here and is reported as a failure (message 0).
                            // updateBean is replaced only on success.
                            updateBean = new Gson().fromJson(netWorkData, UpdateBean.class);
                        } catch (Exception e) {
                            Log.e(UpdateData.LogKey, "getNetWorkDataErr2:" + e.toString());
                            handler.sendEmptyMessage(0);
                            return;
                        }
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    // A non-2xx response is closed here because its body is never read, which
                    // releases the connection.
                    response.close();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates this
     * singleton, which is the first caller of getInstance. Dialogs and toasts therefore run on
     * that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    getUpdateErr();
                    break;
                case 1:
                    getUpdateSuccess();
                    break;
                case 2:
                    Log.e(UpdateData.LogKey, "存在非热更新");
                    Toast.makeText(context, "发现新版本", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // Uses the download URL from the most recently parsed updateBean.
                    Uri content_url = Uri.parse(updateBean.getData().getAndroidurl());
                    intent.setData(content_url);
                    // Targets the stock browser activity first. If it is missing, the catch clears
                    // the component so any app that handles VIEW for the URL can open it.
                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {//没有该浏览器时交给系统默认浏览器
                        context.startActivity(intent.setComponent(null));
                    }
                    break;
            }
        }
    };

    //获取更新成功
    public void getUpdateSuccess() {
        Log.e(UpdateData.LogKey, "获取更新数据成功回调");
        // is_hot equal to "1" selects the hot-update branch below; any other value opens the
        // download page.
        String isHot = updateBean.getData().getIs_hot();
        int verCode;//当前应用版本编号
        String verName;//当前应用显示版本名
        try {
            String packageName = context.getPackageName();
            verName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            verCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;

        } catch (Exception e) {
            // If the package info lookup fails, the check is abandoned after the toast and nothing
            // is stored.
            Toast.makeText(context, "版本号获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        String verSave = SpUtil.spGet(context, UpdateData.SqVersionNumber, "");
        // The stored version is raised to the installed version name when it is empty or lower.
        // For example, stored "1.2" and installed "1.3" make stored "1.3", so later comparisons
        // start from the installed build.
        if (verSave.equals("") || new Double(verSave) < new Double(verName)) {//存储号为空或者小于当前显示版本号，以当前版本号来刷新存储
            Log.e(UpdateData.LogKey, "存储版本号被app版本号刷新:verSave-" + verSave + "|versionName-" + verName);
            SpUtil.spSave(context, UpdateData.SqVersionNumber, verName);
            verSave = verName;
        }
        String getVerName = updateBean.getData().getVer();

        // Updates only when the server version is strictly greater. For example, server "1.4"
        // against stored "1.3" updates, while an equal value logs "不存在更新".
        if (new Double(getVerName) > new Double(verSave)) {
            Log.e(UpdateData.LogKey, "存在更新");
            if (isHot.equals("1")) {
                Log.e(UpdateData.LogKey, "存在热更新");
                // The new WebView address and the five fallback domains are saved for the next
                // launch and for later retries in getUpdateErr.
                SpUtil.spSave(context, UpdateData.SqApplicationBaseUrl, updateBean.getData().getWel_url());
                SpUtil.spSave(context, UpdateData.SqBASE_URL0, updateBean.getData().getUpdate_url0());
                SpUtil.spSave(context, UpdateData.SqBASE_URL1, updateBean.getData().getUpdate_url1());
                SpUtil.spSave(context, UpdateData.SqBASE_URL2, updateBean.getData().getUpdate_url2());
                SpUtil.spSave(context, UpdateData.SqBASE_URL3, updateBean.getData().getUpdate_url3());
                SpUtil.spSave(context, UpdateData.SqBASE_URL4, updateBean.getData().getUpdate_url4());
                // Joins imgsrc with commas and no trailing comma: ["a.png","b.png"] becomes
                // "a.png,b.png", and an empty list stores "".
                String ssGuideImgs = "";
                for (int i = 0; i < updateBean.getData().getImgsrc().size(); i++) {
                    Log.e(UpdateData.LogKey, "引导页资源item" + updateBean.getData().getImgsrc().get(i));
                    ssGuideImgs = ssGuideImgs + updateBean.getData().getImgsrc().get(i);
                    if (i != updateBean.getData().getImgsrc().size() - 1) {
                        ssGuideImgs = ssGuideImgs + ",";
                    }
                    Log.e(UpdateData.LogKey, "引导页资源追踪" + "\n" + ssGuideImgs);
                }
                SpUtil.spSave(context, UpdateData.SqGuideImgs, ssGuideImgs);
                // Saving the server version as the stored one stops the next check from seeing
                // this same hot update again.
                SpUtil.spSave(context, UpdateData.SqVersionNumber, getVerName);
                //是否首次展示引导页由这个标识来做判断
                SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("First", true);
                edit.commit();

                // The dialog cannot be dismissed by back or an outside tap. "退出app" finishes the
                // activity, while "取消" only closes the dialog; the saved values apply after a
                // restart.
                new AlertDialog.Builder(activity).setMessage("存在更新,正在为您下载资源,重启app后有效").setPositiveButton("退出app", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setCancelable(false)
                        .show();
            } else {
                // After 2000 ms, message 2 opens updateBean's Android download URL in a browser.
                handler.sendEmptyMessageDelayed(2, 2000);
            }
        } else {
            Log.e(UpdateData.LogKey, "不存在更新");
        }
    }

    //获取更新失败
    public void getUpdateErr() {
        Log.e(UpdateData.LogKey, "获取更新数据失败回调");
        //获取更新失败，选择下一个域名请求
        if (getUpdateErrCount >= 5) {
            Toast.makeText(context, "获取更新数据失败", Toast.LENGTH_SHORT).show();
            return;
        }
        getUpdateErrCount++;
        switch (getUpdateErrCount) {
            case 1:
                httpurl = SpUtil.spGet(context, UpdateData.SqBASE_URL0, "");
                break;
            case 2:
                httpurl = SpUtil.spGet(context, UpdateData.SqBASE_URL1, "");
                break;
            case 3:
                httpurl = SpUtil.spGet(context, UpdateData.SqBASE_URL2, "");
                break;
            case 4:
                httpurl = SpUtil.spGet(context, UpdateData.SqBASE_URL3, "");
                break;
            case 5:
                httpurl = SpUtil.spGet(context, UpdateData.SqBASE_URL4, "");
                break;
        }
        // An empty stored URL goes straight to the next key through recursion, and the count caps
        // this at 5. On a first run with no keys saved, counts 1 to 5 are all skipped and the
        // toast appears.
        if (!TextUtils.isEmpty(httpurl)) {
            if (httpurl.substring(httpurl.length() - 1).equals("/")) {
                httpurl = httpurl + "index/index/get_content";
            }
            getNetWorkData(activity);
        } else {
            getUpdateErr();
        }
    }
}
