/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk is not served): a pay request for a prepaid order.
 */
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("appid", appId);
        bundle.putString("partnerid", partnerId);
        bundle.putString("prepayid", prepayId);
        bundle.putString("package", packageValue);
        bundle.putString("noncestr", nonceStr);
        bundle.putString("timestamp", timeStamp);
        bundle.putString("sign", sign);
    }
}
