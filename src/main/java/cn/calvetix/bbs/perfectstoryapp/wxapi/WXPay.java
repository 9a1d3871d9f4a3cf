/*
 * Starts WeChat payments and routes their answers back to the caller. init must run first: it
 * builds the single IWXAPI and registers the app id. doPay reads the order JSON into a PayReq,
 * checks it, stores the callback and sends the request. WXPayEntryActivity later passes WeChat's
 * errCode to onResp, which turns it into a callback call.
 */
package cn.calvetix.bbs.perfectstoryapp.wxapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.calvetix.bbs.perfectstoryapp.utils.PayUtils;
import cn.calvetix.bbs.perfectstoryapp.utils.WtShopConstants;

/**
 * 微信支付：按订单json调起微信支付，支付结果由WXPayEntryActivity回传
 */
public class WXPay {

    public interface WXPayResultCallBack {
        void onSuccess();

        //1:未安装微信或版本过低 2:支付参数错误 3:支付失败 其它:未知错误
        void onError(int error_code);

        void onCancel();
    }

    /**
     * Null until init runs. getInstance returns whatever the last init built, so a second init
     * replaces the IWXAPI.
     */
    private static WXPay mWXPay;
    private final IWXAPI mWXApi;
    /**
     * Holds the callback of the latest doPay until onResp delivers one answer.
     */
    private WXPayResultCallBack mCallback;

    private WXPay(Context context, String wx_appid) {
        mWXApi = WXAPIFactory.createWXAPI(context, wx_appid);
        mWXApi.registerApp(wx_appid);
    }

    public static void init(Context context, String wx_appid) {
        mWXPay = new WXPay(context, wx_appid);
    }

    public static WXPay getInstance() {
        return mWXPay;
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }

    public void doPay(String pay_param, WXPayResultCallBack callback) {
        mCallback = callback;
        PayReq req = new PayReq();
        try {
            JSONObject param = JSON.parseObject(pay_param);
            req.appId = param.getString(WtShopConstants.KEY_WXPAY_APPID);
            req.partnerId = param.getString(WtShopConstants.KEY_WXPAY_PARTNERID);
            req.prepayId = param.getString(WtShopConstants.KEY_WXPAY_PREPAYID);
            req.packageValue = param.getString(WtShopConstants.KEY_WXPAY_PACKAGE);
            req.nonceStr = param.getString(WtShopConstants.KEY_WXPAY_NONCESTR);
            req.timeStamp = param.getString(WtShopConstants.KEY_WXPAY_TIMESTAMP);
            req.sign = param.getString(WtShopConstants.KEY_WXPAY_SIGN);
        } catch (Exception e) {
            callback.onError(2);
            return;
        }
        // Checks run in order: parse, then required fields, then installation. For example, an
        // order without a prepayid reports error 2 even when WeChat is not installed.
        if (PayUtils.isEmptyContext(req.appId) || PayUtils.isEmptyContext(req.partnerId)
                || PayUtils.isEmptyContext(req.prepayId) || PayUtils.isEmptyContext(req.packageValue)
                || PayUtils.isEmptyContext(req.nonceStr) || PayUtils.isEmptyContext(req.timeStamp)
                || PayUtils.isEmptyContext(req.sign)) {
            callback.onError(2);
            return;
        }
        if (!mWXApi.isWXAppInstalled()) {
            callback.onError(1);
            return;
        }
        mWXApi.sendReq(req);
    }

    /**
     * 微信支付结果回调
     */
    public void onResp(int error_code) {
        if (mCallback == null) {
            return;
        }
        // Worked example: errCode 0 calls onSuccess, -1 gives error 3, -2 calls onCancel, and any
        // other value such as -3 gives error 0.
        if (error_code == 0) {//成功
            mCallback.onSuccess();
        } else if (error_code == -1) {//错误
            mCallback.onError(3);
        } else if (error_code == -2) {//用户取消
            mCallback.onCancel();
        } else {
            mCallback.onError(0);
        }
        // Cleared after delivery, so a repeated answer for the same payment is dropped by the null
        // check above.
        mCallback = null;
    }
}
