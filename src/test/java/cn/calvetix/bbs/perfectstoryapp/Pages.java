package cn.calvetix.bbs.perfectstoryapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.smtt.sdk.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What the tests read off the app's pages, and a wait for work that answers from other threads. */
final class Pages {

    interface Condition {
        boolean holds();
    }

    static WebView tbsWebView(Activity activity) {
        return activity.findViewById(R.id.myWebView);
    }

    static android.webkit.WebView webView(Activity activity) {
        return (android.webkit.WebView) tbsWebView(activity).getView();
    }

    static String loadedUrl(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** Installs the WeChat app, which the WeChat stand-in looks for. */
    static void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** The intent with which WeChat opens the app's wxapi activities to give its answer. */
    static Intent weChatAnswer(BaseResp answer) {
        Bundle extras = new Bundle();
        answer.toBundle(extras);
        return new Intent().putExtras(extras);
    }

    static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds; network and pay answers arrive from other threads. */
    static void idleUntil(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.holds());
    }
}
