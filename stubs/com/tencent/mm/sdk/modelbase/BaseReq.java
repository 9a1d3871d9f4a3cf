/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk is not served): a request that the app hands to
 * WeChat. It writes its fields into the Bundle that opens WeChat.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

    public abstract void toBundle(Bundle bundle);
}
