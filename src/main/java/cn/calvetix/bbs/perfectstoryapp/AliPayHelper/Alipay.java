/*
 * Runs an Alipay H5 payment for a page URL and reports the result through AlipayResultCallBack.
 * doPay starts a worker thread that gives the URL to the SDK's PayTask interceptor. The SDK's
 * result and a refused URL are both posted to a main-looper Handler, so every callback method runs
 * on the UI thread. handlePayResult maps the SDK result code to success, dealing, cancel or a
 * numbered error.
 */
package cn.calvetix.bbs.perfectstoryapp.AliPayHelper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

import cn.calvetix.bbs.perfectstoryapp.utils.WtShopConstants;

/**
 * 支付宝H5支付：把页面地址交给支付宝SDK拦截并支付，在主线程回调结果
 */
public class Alipay {

    public interface AlipayResultCallBack {
        void onSuccess(String url);

        void onDealing();

        //1:支付链接解析失败 2:支付失败 3:网络错误 其它:未知错误
        void onError(int error_code);

        void onCancel();
    }

    private final Activity mActivity;
    private final String mUrl;
    private final AlipayResultCallBack mCallback;
    /**
     * Bound to the main looper, so the posted callbacks reach the UI thread whatever thread the
     * SDK calls back on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The context must be an Activity because PayTask is built from it; any other Context makes
     * this cast throw ClassCastException.
     */
    public Alipay(Context context, String url, AlipayResultCallBack callback) {
        mActivity = (Activity) context;
        mUrl = url;
        mCallback = callback;
    }

    public void doPay() {
        //支付宝SDK要求在子线程中调用
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isIntercepted = new PayTask(mActivity).payInterceptorWithUrl(mUrl, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handlePayResult(result.getResultCode(), result.getReturnUrl());
                            }
                        });
                    }
                });
                // A false return means the SDK did not take the URL as a payment link, so error 1
                // is posted here for that case.
                if (!isIntercepted) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onError(1);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Each code is compared with the constant on the left, so a null resultCode falls through to
     * the last branch and gives error 0, as an unknown code does.
     */
    private void handlePayResult(String resultCode, String returnUrl) {
        if (WtShopConstants.ALIPAY_STATE_SUCCESS.equals(resultCode)) {
            mCallback.onSuccess(returnUrl);
        } else if (WtShopConstants.ALIPAY_STATE_FILE_WAIT.equals(resultCode)) {
            mCallback.onDealing();
        } else if (WtShopConstants.ALIPAY_STATE_FILE_ERROR.equals(resultCode)) {
            mCallback.onError(2);
        } else if (WtShopConstants.ALIPAY_STATE_FILE_NETERROR.equals(resultCode)) {
            mCallback.onError(3);
        } else if (WtShopConstants.ALIPAY_STATE_FILE_CANCEL.equals(resultCode)) {
            mCallback.onCancel();
        } else {
            mCallback.onError(0);
        }
    }
}
