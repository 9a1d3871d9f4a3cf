/*
 * Screen that WeChat opens with a payment answer. It passes the intent to the IWXAPI held by
 * WXPay. Pay responses are forwarded to WXPay.onResp.
 */
package cn.calvetix.bbs.perfectstoryapp.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果回调页面，由微信打开
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WXPay.getInstance() != null) {
            WXPay.getInstance().getWXApi().handleIntent(getIntent(), this);
        }
        // Closes right after handing the intent over, whether or not WXPay was initialised.
        // Without WXPay the answer is dropped.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are forwarded; other response types are ignored.
        if (resp.getType() == PayResp.TYPE) {
            WXPay.getInstance().onResp(resp.errCode);
        }
    }
}
