/*
 * Entry screen that WeChat opens after a login. It hands the intent to the WeChat SDK, which calls
 * onReq or onResp. A request closes the screen. A response opens the main web page, whatever its
 * result, and then closes the screen.
 */
package cn.calvetix.bbs.perfectstoryapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.calvetix.bbs.perfectstoryapp.myWebViewActivity;

/**
 * 微信登录回调页面，由微信打开，收到结果后回到主页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    //微信登录使用的appid（占位值，发布前替换为应用在微信开放平台的appid）
    public static String appid_forWeixinLogin = "wx0000000000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the SDK cannot handle the launching intent, the screen closes at once and neither
        // callback runs.
        if (!WXAPIFactory.createWXAPI(this, appid_forWeixinLogin).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Returns to the main page for every response, without checking errCode.
        startActivity(new Intent(this, myWebViewActivity.class));
        finish();
    }
}
