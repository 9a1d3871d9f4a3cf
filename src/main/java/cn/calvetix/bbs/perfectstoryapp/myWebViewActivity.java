/*
 * Hosts the app's web view, which loads a start address taken from the launching intent or a
 * string resource, and intercepts navigations to hand some of them to native features: WeChat
 * login, barcode scanning, and external chat or payment apps. Each page start pushes its URL onto
 * a stack. The back key pops that stack, and two back presses within one second open an exit
 * dialog. File uploads requested by the page are kept as pending callbacks and answered in
 * onActivityResult when FileAccessActivity, a camera/gallery chooser or the content picker
 * returns. A static copy of the view lets wvLoadUrl load pages from elsewhere until onDestroy
 * clears it, and initView must run before anything touches myWebView or mWebSettings.
 */
package cn.calvetix.bbs.perfectstoryapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.calvetix.bbs.perfectstoryapp.AliPayHelper.Alipay;
import cn.calvetix.bbs.perfectstoryapp.update.UpdateUtil;
import cn.calvetix.bbs.perfectstoryapp.utils.NetworkUtil;
import cn.calvetix.bbs.perfectstoryapp.utils.PayUtils;
import cn.calvetix.bbs.perfectstoryapp.utils.WtShopConstants;
import cn.calvetix.bbs.perfectstoryapp.wxapi.WXEntryActivity;
import cn.calvetix.bbs.perfectstoryapp.wxapi.WXPay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;

import rennevia.myTools.print;

public class myWebViewActivity extends AppCompatActivity implements IWXAPIEventHandler{
    //外界传过来的网址
    public static String mUrl;

    private WebView myWebView;
    /**
     * Points at the same view as myWebView so the static wvLoadUrl can reach it; onDestroy nulls
     * it only while it still refers to this instance's view.
     */
    private static WebView myWebView_static;
    /**
     * Set true in onPageStarted and false in onPageFinished; a new start that arrives while it is
     * still true is treated as a redirect of the previous load.
     */
    private boolean mIsloading;

    /**
     * A fresh random value for each WeChat login request, sent as the request's state.
     */
    private static String uuid;
    private IWXAPI api;

    /**
     * Acquired in initView and released in onDestroy; a partial lock keeps the CPU running while
     * the screen may turn off.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * True only between goToScan choosing the IntentIntegrator route and the next
     * onActivityResult, which resets it and parses that result as a scan.
     */
    private boolean mBuildInScanner;
    private IntentResult result;

    private static final String WX_PAY_POST = "http://pay.example/index.php/pay/order_pay";
    /**
     * Filled by goToWxPay from the order JSON and read later by its payment callbacks, so they
     * hold the values of the most recent order.
     */
    String tradeNo="";
    String successUrl="";
    String failUrl="";
    String successDecodeUrl="";
    String failDecodeUrl="";
    String appID="";
    /**
     * Visited URLs, each stored once because recordUrl skips any URL already present; redirects
     * pop the top and the back key pops one entry per press.
     */
    private final Stack<String> mUrls = new Stack<>();

    /**
     * The URL that was on top of the stack when a redirect was detected in onPageStarted.
     */
    private String mUrlBeforeRedirect;
    /**
     * Start time of the current one-second window for the double back-press exit; compared against
     * mNowTime in onKeyDown.
     */
    private long mPressedTime = 0;
    private long mNowTime = 0;

    private Context context;

    /**
     * Only ARequestCode is sent to the system; the other three are used internally when
     * onRequestPermissionsResult re-dispatches each permission of a combined request.
     */
    private final int CAMERAAuthorityRequestCode=1000;
    private final int RECORD_AUDIOAuthorityRequestCode=1001;
    private final int READ_EXTERNAL_STORAGEAuthorityRequestCode=1002;
    private final int ARequestCode=1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_web_view);
        context = this;

        // The update check starts before the view is built and is given this activity.
        UpdateUtil.getInstance(context).getNetWorkData(this);


        initView();
    }

    private void initView() {
        // The lock is tagged with this class name and acquired at once, with no timeout.
        mWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
                        .getName());
        mWakeLock.acquire();


        Intent intent = getIntent();
        // An explicit "ccload_url" extra overrides the default start page.
        if(intent.hasExtra("ccload_url")){
            mUrl=intent.getStringExtra("ccload_url");
        }else {
            mUrl = getString(R.string.index_load_URL);
        }

        print.string("mUrl="+ mUrl);

        myWebView = findViewById(R.id.myWebView);

        //静态webview，供wvLoadUrl使用
        createStaticWebView();

        // setWebSetting must run before setCacheData and before any page finishes, because both of
        // those read mWebSettings, which is assigned only there.
        setWebSetting();

        myWebView.setWebViewClient(myWebViewClient);
        myWebView.setWebChromeClient(myWebChromeClient);

        setCacheData();

        Log.i("mWVC_sOrULoading","第一次加载的url="+ mUrl);
        myWebView.loadUrl("http://m.portal.example/bbs/plugin.php?id=dc_vip&action=pay");
        myWebView.loadUrl(mUrl);

        // Permissions are requested after the loads are issued, so the page does not wait for the
        // user's answer.
        checkAuthority();

    }

    //检查权限
    private void checkAuthority() {
        // Example: with camera and storage denied but audio granted, one request goes out with
        // [CAMERA, READ_EXTERNAL_STORAGE] under ARequestCode.
        List<String> authorities = new ArrayList<>();//同一时间只能有一个权限请求，缺少的权限一起申请
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            authorities.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            authorities.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            authorities.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!authorities.isEmpty()) {
            // When every permission is already granted, no request is made and
            // onRequestPermissionsResult is not called.
            ActivityCompat.requestPermissions(this, authorities.toArray(new String[0]), ARequestCode);
        }
    }

    //获取权限回检
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Example: permissions [CAMERA, READ_EXTERNAL_STORAGE] with results [GRANTED, DENIED]
        // recurse first with code 1000 (no toast) and then with code 1002 (storage toast). Any
        // permission other than camera or audio maps to the storage code.
        if (requestCode == ARequestCode && permissions.length > 0) {//一起申请的权限逐个回检
            for (int i = 0; i < permissions.length; i++) {
                int code = permissions[i].equals(Manifest.permission.CAMERA) ? CAMERAAuthorityRequestCode
                        : permissions[i].equals(Manifest.permission.RECORD_AUDIO) ? RECORD_AUDIOAuthorityRequestCode : READ_EXTERNAL_STORAGEAuthorityRequestCode;
                onRequestPermissionsResult(code, new String[]{permissions[i]}, new int[]{grantResults[i]});
            }
        } else if (requestCode == CAMERAAuthorityRequestCode) {//相机权限检查
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context,"您取消了拍照权限,可以会使一些业务无法使用,您可以在需要时自行开启",Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == RECORD_AUDIOAuthorityRequestCode) {//媒体录音权限检查
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context,"您取消了媒体权限,可以会使一些业务无法使用,您可以在需要时自行开启",Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == READ_EXTERNAL_STORAGEAuthorityRequestCode) {//读写内存权限检查
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context,"您取消了读写内存权限,可以会使一些业务无法使用,您可以在需要时自行开启",Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == ARequestCode) {//媒体权限检查
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context,"您取消了媒体相关权限,可以会使一些业务无法使用,您可以在需要时自行开启",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Assigned as a field initializer and attached in initView; returning true from
     * shouldOverrideUrlLoading keeps the view from loading the URL itself.
     */
    WebViewClient myWebViewClient =new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A null URL is consumed, so nothing loads.
            if(url==null){
                Log.e("mWVC_sOrULoading","url==null");
                return true;
            }
            Log.e("mWVC_sOrULoading","url="+url);

            //退出登录
            if (url.equals("http://www.home.example"+"/simple/logout")){
                Log.e("mWVC_sOrULoading","退出登录");
                clearWebViewCache(context);
            }

            print.string("url="+url);
            // The PayUtils checks run before the scheme checks, so a URL matching one of them
            // never reaches the payment branches.
            if(PayUtils.isWeixinLogin(url)){//android_微信登录
                Log.e("mWVC_sOrULoading","微信登录");
                go_weixin_login(url);
                return true;
            }
            if(PayUtils.isLoadTypeScan(url)){//扫描
                Log.e("mWVC_sOrULoading","isLoadTypeScan");
                goToScan();
                return true;
            }
            // The chat link is handed to whatever app handles it, and the web view then steps back
            // one page.
            if(PayUtils.isLoadTypeChat(url)){//微信聊天
                Log.e("mWVC_sOrULoading","isLoadTypeChat");
                Intent i = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url) );
                try {
                    startActivity(i);
                } catch (Exception e) {
                    showToast("您未安装QQ或其他异常");
                }
                myWebView.goBack();
                return true;
            } if (url.startsWith("weixins://") || url.startsWith("weixin://")) {//微信支付
                Log.e("mWVC_sOrULoading","微信支付");
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    showToast("您未安装微信App或其他异常");
                }
                return true;
            }else if (url.startsWith("alipays://") || url.startsWith("alipay://")) {//支付宝支付
                Log.e("mWVC_sOrULoading","支付宝支付="+url);
                alipaySign(url);
                return true;
            } else {
                Log.e("mWVC_sOrULoading","其他");
                return false;
            }
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Example: a start for A pushes A; if B starts before A finishes, A is popped into
            // mUrlBeforeRedirect and B is pushed, so the stack keeps only B.
            if (mIsloading && mUrls.size() > 0) {
                mUrlBeforeRedirect = mUrls.pop();
            }
            recordUrl(url);
            Log.e("debug","url追踪=\n"+url);
            mIsloading = true;
            super.onPageStarted(view, url, favicon);
            // Any URL containing "play", such as ".../play/1", also opens
            // MusicBroadcastBackgroundActivity with that URL, while the web view still loads it.
            if(url.contains("play")){
                startActivity(new Intent(myWebViewActivity.this, MusicBroadcastBackgroundActivity.class).putExtra("url", url));
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // html加载完成之后，恢复网络图片加载
            if (mIsloading || url.startsWith("about:")) {
                mIsloading = false;
                mWebSettings.setBlockNetworkImage(false);
            }
        }

    };


    /**
     * Assigned as a field initializer and attached in initView.
     */
    WebChromeClient myWebChromeClient =new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.e("debug","WebChromeClient_onProgressChanged");
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            Log.e("debug","WebChromeClient_onCreateWindow");
            // Hands back the same view through the transport, so a page that opens a new window
            // loads its content into the current view.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(view);
            resultMsg.sendToTarget();
            return true;
        }


        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {


            // The callback stays pending until onActivityResult delivers URIs or null; imageUri is
            // prepared now so that take() can use it as the camera output.
            mUploadCallbackAboveL = filePathCallback;

            // The folder "MyApp" under the public Pictures directory is created if it is missing;
            // each request names a new file IMG_<current millis>.jpg.
            File imageStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "MyApp");

            if (!imageStorageDir.exists()) {
                imageStorageDir.mkdirs();
            }

            File file = new File(imageStorageDir + File.separator + "IMG_"
                    + String.valueOf(System.currentTimeMillis())
                    + ".jpg");

            imageUri = Uri.fromFile(file);
            Log.e("debug","WebChromeClient拍照");

            Intent intent = new Intent(myWebViewActivity.this,FileAccessActivity.class);
            // The result comes back under fileAccessActivityRequestCode: result code 1 opens
            // take(), 2 carries a URI list, and any other code answers the page with null.
            startActivityForResult(intent, fileAccessActivityRequestCode);

            return true;
        }



        // 3.0++版本  
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                    String capture) {
            // Delegates to the superclass only; mUploadMessage is not set on this path.
            super.openFileChooser(uploadMsg, acceptType, capture);

        }

    };

    /**
     * Opens the alipay URL with ACTION_VIEW; if no installed app handles it, a toast is shown.
     */
    private void alipaySign(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            showToast("您未安装支付宝App或其他异常");
        }
    }

    /**
     * Does nothing when no view is registered; load errors are only logged.
     */
    public static void wvLoadUrl(String url) {
        if (myWebView_static == null) {
            return;
        }
        try {
            Log.e("debug","音频播放页面上一页面加载url开始_");
            myWebView_static.loadUrl(url);
        } catch (Exception e) {
            Log.e("debug","音频播放页面上一页面加载url_err=" + e.toString());
        }
    }

    private void createStaticWebView() {
        myWebView_static = myWebView;
    }

    /**
     *   3.0++版本
     *   支持js上传文件
     * */
    private final int FILE_SELECTED=10000;
    /**
     * A null callback keeps any earlier pending one; the picked file is delivered in the
     * FILE_SELECTED branch of onActivityResult.
     */
    private void getLocalFile(ValueCallback<Uri> uploadMsg) {
        Log.e("debug","文件选择的拦截");
        if(uploadMsg!=null){
            mUploadMessage = uploadMsg;
        }

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "选择图片"), FILE_SELECTED);
    }

    /**
     * The cookie sync manager is created before all cookies are removed through CookieManager.
     */
    public void clearWebViewCache(Context context){
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * The url argument is only printed. The app id is read from WXEntryActivity, registered, and
     * sent with a user-info scope auth request carrying the random uuid as state, after which this
     * activity finishes.
     */
    void go_weixin_login(String url) {
        print.string(url);
        appID= WXEntryActivity.appid_forWeixinLogin;
        Log.e("aaajjjjkkkkk",appID);
        // 通过WXAPIFactory工厂，来得到IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, appID);
        // 将应用的appId注册到微信
        api.registerApp(appID);
        api.handleIntent(getIntent(), this);
        // 用户获取微信用户信息的唯一标识
        uuid = UUID.randomUUID().toString();
        final SendAuth.Req req = new SendAuth.Req();
        // 用户授权获取微信用户信息
        req.scope = "snsapi_userinfo";
        req.state = uuid;
        api.sendReq(req);
        finish();

    }

    /**
     * Assigns mWebSettings, which setCacheData and onPageFinished read later.
     * setSupportMultipleWindows is called twice, and the later false is the value in effect.
     */
    private void setWebSetting() {
        mWebSettings = myWebView.getSettings();

        mWebSettings.setSupportZoom(true);      //支持缩放
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);

        mWebSettings.setDefaultTextEncodingName("utf-8");//设置文本编码
        mWebSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setBuiltInZoomControls(false);     //不显示WebView缩放按钮
        // 开启 DOM storage API 功能  
        mWebSettings.setDomStorageEnabled(true);

        mWebSettings.setBlockNetworkImage(false);
        mWebSettings.setNeedInitialFocus(false);

        mWebSettings.setSupportMultipleWindows(false);          //不支持多窗口
        //设置是否允许webview使用地理位置  
        mWebSettings.setGeolocationEnabled(true);
        //设置允许播放多媒体的操作无需用户手势触发。  
        mWebSettings.setMediaPlaybackRequiresUserGesture(false);
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * 进入扫码页面
     */
    private void goToScan() {

        // If any installed activity answers the SCAN action, zxing's IntentIntegrator runs the
        // scan and sets mBuildInScanner. Otherwise the raw intent is started under
        // SCAN_DEFAULT_REQUESTCODE.
        Intent intent1 = new Intent("com.google.zxing.client.android.SCAN");
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent1, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfoList.size() > 0) {
            //有扫一扫框架存在前提下
            mBuildInScanner = true;
            IntentIntegrator integrator = new IntentIntegrator(this);

            integrator.setOrientationLocked(false);
            integrator.initiateScan();
        } else {
            //没有扫一扫框架存在前提下
            intent1.addCategory(Intent.CATEGORY_DEFAULT);
            startActivityForResult(intent1, WtShopConstants.SCAN_DEFAULT_REQUESTCODE);
        }
    }

    /**
     * On success, the result string is loaded as a URL. Error codes 1 to 3 choose a specific
     * message, and all errors load the pay_result_fail_url page. Cancel steps the web view back.
     */
    private void goToAliPay(Context mContext,final String orderInfo) {
        new Alipay(mContext, orderInfo, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess(String resultInfo) {
                toastAndLoadUrl(getString(R.string.pay_success), resultInfo);
            }

            @Override
            public void onDealing() {
                showToast(getString(R.string.alipay_pay_dealing));
            }

            @Override
            public void onError(int error_code) {
                switch (error_code) {
                    case 1:
                        toastAndLoadUrl(getString(R.string.alipay_fail_tips_analysis_error), getString(R.string.pay_result_fail_url));
                        break;
                    case 2:
                        toastAndLoadUrl(getString(R.string.alipay_fail_tips_pay_error), getString(R.string.pay_result_fail_url));
                        break;
                    case 3:
                        toastAndLoadUrl(getString(R.string.alipay_fail_tips_network_error), getString(R.string.pay_result_fail_url));
                        break;
                    default:
                        toastAndLoadUrl(getString(R.string.alipay_fail_tips_default_error), getString(R.string.pay_result_fail_url));
                        break;
                }
            }

            @Override
            public void onCancel() {
                showToast(getString(R.string.pay_fail_cancel));
                goBack();
            }
        }).doPay();
    }

    /**
     * Does nothing when the view has no history.
     */
    private void goBack() {
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        }
    }

    private void toastAndLoadUrl(String tips, String url) {
        showToast(tips);
        myWebView.loadUrl(url);
    }

    /**
     * 调起微信支付
     * @param orderInfo 订单信息json
     */

    private void goToWxPay(final String orderInfo) {
        Log.e("mWVC_sOrULoading","微信支付 url="+orderInfo);



        JSONObject json = null;
        try {
            json = JSON.parseObject(orderInfo);
            tradeNo=json.getString("out_trade_no");
            successUrl=json.getString("successUrl");
            failUrl=json.getString("failUrl");

            appID=json.getString("appid");

            successDecodeUrl = URLDecoder.decode(successUrl, "utf-8");
            failDecodeUrl=URLDecoder.decode(failUrl, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.wxpay_fail_tips_param_error));
            return;
        }

        Log.e("aaajjjjkkkkk",appID);
        //1、初始化wxapi并注册到微信
        WXPay.init(this, appID);
        //2、调起微信支付
        WXPay.getInstance().doPay(orderInfo, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                // On success, out_trade_no is posted to the decoded success URL in the background
                // while the same URL is loaded in the view.
                new DoPostTask().execute(tradeNo,successDecodeUrl);
                toastAndLoadUrl(getString(R.string.pay_success),successDecodeUrl);
            }


            @Override
            public void onError(int error_code) {
                switch (error_code) {
                    case 1:
                        toastAndLoadUrl(getString(R.string.wxpay_fail_tips_edition_low),failDecodeUrl);
                        break;
                    case 2:
                        toastAndLoadUrl(getString(R.string.wxpay_fail_tips_param_error),failDecodeUrl);
                        break;
                    case 3:
                        toastAndLoadUrl(getString(R.string.pay_fail),failDecodeUrl);
                        break;
                    default:
                        toastAndLoadUrl(getString(R.string.alipay_fail_tips_default_error),failDecodeUrl);
                        break;
                }
            }

            @Override
            public void onCancel() {
                showToast(getString(R.string.pay_fail_cancel));
                goBack();
            }
        });
    }

    /**
     * params[0] is the trade number and params[1] the target URL; errors are only printed, and
     * nothing is returned to the UI.
     */
    private class DoPostTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Map<String, Object> post_params = new HashMap<String, Object>();
            post_params.put("out_trade_no", params[0]);
            try {
                NetworkUtil.doPost(params[1], post_params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private void setProgressBar() {

    }

    /**
     * Pages bypass the HTTP cache, while DOM, database and application caches stay on, with the
     * application cache kept in the app's cache directory.
     */
    private void setCacheData() {
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebSettings.setDomStorageEnabled(true);
        // 开启 database storage API 功能
        mWebSettings.setDatabaseEnabled(true);
        // 开启Application Cache功能
        mWebSettings.setAppCacheEnabled(true);
        String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
        mWebSettings.setAppCachePath(cacheDirPath);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press pops the URL stack while it has entries. Presses at 5000 ms and 5600 ms
        // are 600 ms apart, which is 1000 or less, so the exit dialog opens; at 5000 and 6200 a
        // new window starts instead. Back is always consumed, so it never closes the activity by
        // itself.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            mNowTime = System.currentTimeMillis();
            if (mUrls.size() >= 1) {
                pageGoBack(myWebView);
            }
            if ((mNowTime - mPressedTime) > 1000) {
                mPressedTime = mNowTime;
            } else {// 2次点击间隔不超过1S则弹出退出框
                ExitDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The caller must ensure the stack is non-empty, because Stack.pop throws on empty. recordUrl
     * pushes only non-empty URLs, so the popped value is non-null, and the navigation acts on
     * myWebView through goBack rather than on the argument.
     */
    public boolean pageGoBack(WebView webView) {
        String returnUrl = mUrls.pop();
        if (returnUrl != null) {
            goBack();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The view is blanked, its history cleared, and it is detached from its parent before
        // destroy; the static reference is dropped only if it is this view.
        if (myWebView != null) {
            myWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            myWebView.clearHistory();
            ((ViewGroup) myWebView.getParent()).removeView(myWebView);
            myWebView.destroy();
            if (myWebView_static == myWebView) {
                myWebView_static = null;
            }
            myWebView = null;
        }
        mWakeLock.release();
        super.onDestroy();
    }

    private AlertDialog.Builder mExitDialog;

    /**
     * The builder is created once and reused. Confirm clears the URL stack, finishes the activity
     * and then ends the whole process through System.exit.
     */
    protected void ExitDialog() {
        if (mExitDialog == null) {
            mExitDialog = new AlertDialog.Builder(this);
        }
        mExitDialog
                .setMessage("您确定要退出吗?")
                .setTitle("信息")
                .setPositiveButton("确认",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(
                                    android.content.DialogInterface dialog, int which) {
                                dialog.dismiss();
                                popAllPageUrl();
                                finish();
                                System.exit(1);
                            }
                        })
                .setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * Example: with [A, B] on the stack, visiting A again pushes nothing, so a URL keeps its first
     * position.
     */
    private void recordUrl(String url) {
        if(!TextUtils.isEmpty(url) && !mUrls.contains(url)){
            mUrls.push(url);
        }
    }

    private synchronized String getLastPageUrl(){
        if(mUrls.size() > 0){
            return mUrls.peek();
        }
        return null;
    }

    /**
     * Discards the top and returns the entry below it. Example: [A, B, C] returns B and leaves
     * [A]; with fewer than two entries it returns null and leaves the stack unchanged.
     */
    public String popLastPageUrl(){
        if(mUrls.size() >= 2){
            mUrls.pop();
            return mUrls.pop();
        }else{
            return null;
        }
    }

    public void popAllPageUrl(){
        while(!mUrls.isEmpty()){
            mUrls.pop();
        }
    }

    /**
     * WeChat SDK callbacks registered through handleIntent; both only print a marker.
     */
    @Override
    public void onReq(BaseReq baseReq) {
        print.string("1111111");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        print.string("2222222");
    }

    /**
     *  3.0++版本上传文件
     *  支持js上传文件
     * */
    private static final int REQUEST_CODE = IntentIntegrator.REQUEST_CODE;
    /**
     * Request code for the chooser started by take(); results are routed in onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 1; // 表单的结果回调
    /**
     * Pending single-URI upload callback; set by getLocalFile and cleared once answered.
     */
    private ValueCallback<Uri> mUploadMessage;// 表单的数据信息
    /**
     * Pending multi-URI upload callback from onShowFileChooser; nulled after each answer so the
     * page can request again.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Camera output file chosen in onShowFileChooser; delivered when a capture returns no data.
     */
    private Uri imageUri;
    private final String takeLogKey="take";

    /**
     * Builds one camera intent for each activity that handles IMAGE_CAPTURE, pinned to that
     * component and told to write to imageUri. These are offered beside a picker for any file
     * type.
     */
    private void take() {
        List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        /**
         * queryIntentActivities : Retrieve all activities that can be performed
         * for the given intent.(检索可以为给定意图执行的所有活动)
         */
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {

            Log.e(takeLogKey,"take 的for循环中");
            final String packageName = res.activityInfo.packageName;

            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            //指定输出数据
            // 若没有指定输出数据，返回的data将返回一个缩略图
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            cameraIntents.add(intent);
        }

        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("*/*");

        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));

        // 此处是打开第三方应用或手机相机
        // 开启一个activity, 当返回此activity时，系统通过 onActivityResult(int requestCode,int resultCode,Intent intent)方法返回。
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) // 5.0及以上
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {

        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
            Log.e(takeLogKey,"onActivityResultAboveL requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null");
            return;
        }

        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            Log.e(takeLogKey,"onActivityResultAboveL resultCode == Activity.RESULT_OK");
            if (intent == null) {
                Log.e(takeLogKey,"onActivityResultAboveL data == null");
                results = new Uri[]{imageUri};
            } else {
                Log.e(takeLogKey,"onActivityResultAboveL data != null");
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    Log.e(takeLogKey,"onActivityResultAboveL clipData != null");
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        Log.e(takeLogKey,"onActivityResultAboveL for..");
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};

                Log.e(takeLogKey,"onActivityResultAboveL dataString" + (dataString==null?"==null":"!=null"));
            }
        }

        // A result of RESULT_OK with nothing parsed falls back to imageUri, and any other result
        // answers null; the callback is cleared in both branches.
        if (results != null) {
            Log.e(takeLogKey,"onActivityResultAboveL results != null");
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        } else {
            Log.e(takeLogKey,"onActivityResultAboveL results == null");
            mUploadCallbackAboveL.onReceiveValue(resultCode == Activity.RESULT_OK ? new Uri[]{imageUri} : null);

            mUploadCallbackAboveL = null;
        }

        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // This branch always returns, so FileAccessActivity results never reach the scan or
        // chooser handling below.
        if (requestCode == fileAccessActivityRequestCode) {
            if (resultCode == 1) {
                take();
            } else if (resultCode == 2) {

                ArrayList<Uri> multigraphAccessUriList = intent.getParcelableArrayListExtra("multigraphAccessUris");
                Log.e(takeLogKey,"multigraphAccessUris mUploadCallbackAboveL" + (mUploadCallbackAboveL==null?"==null":"!=null"));
                // A null URI list leaves the callback pending, without an answer.
                if (null == mUploadCallbackAboveL) return;
                Log.e(takeLogKey,"multigraphAccessUris " + (multigraphAccessUriList==null?"==null":"!=null"));

                if (multigraphAccessUriList != null) {
                    mUploadCallbackAboveL.onReceiveValue(multigraphAccessUriList.toArray(new Uri[multigraphAccessUriList.size()]));
                    mUploadCallbackAboveL = null;
                }

            } else{
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }


            return;
        }

        // Answers getLocalFile's single-URI callback with the picked URI, or null on cancel or
        // missing data.
        if (requestCode == FILE_SELECTED) {
            if (mUploadMessage == null) {
                return;
            }
            Uri result = null;
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
            return;
        }

        // Tested without checking requestCode; parseActivityResult returns null for codes other
        // than its own, so a different result arriving while the flag is set shows the cancel
        // toast.
        if (mBuildInScanner) {
            Log.e(takeLogKey,"onActivityResult mBuildInScanner == true");
            mBuildInScanner = false;
            result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (result != null && result.getContents() != null) {
                //扫描成功
                Log.e(takeLogKey,"onActivityResult goToScanPage(result.getContents())");
                goToScanPage(result.getContents());
            } else {
                //扫描未成功
                Log.e(takeLogKey,"onActivityResult 取消扫码");
                showToast("取消扫码！");
            }
        }

        // The fallback scanner reports its text in the "SCAN_RESULT" extra.
        if (requestCode == WtShopConstants.SCAN_DEFAULT_REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                goToScanPage(intent.getStringExtra("SCAN_RESULT"));
            } else if (resultCode == RESULT_CANCELED) {
                showToast("取消扫码！");
            }
        }

        // The multi-URI callback takes priority. A single-URI callback gets the picked URI, or
        // imageUri when nothing came back, which is the camera case.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            Log.e(takeLogKey,"onActivityResult requestCode == FILECHOOSER_RESULTCODE");
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            Log.e(takeLogKey,"onActivityResult requestCode == FILECHOOSER_RESULTCODE no return");
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();

            if (mUploadCallbackAboveL != null) {
                Log.e(takeLogKey,"onActivityResult mUploadCallbackAboveL != null");
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (mUploadMessage != null) {
                if (result == null) {
                    Log.e(takeLogKey,"onActivityResult result == null");

                    mUploadMessage.onReceiveValue(imageUri);
                    mUploadMessage = null;
                } else {
                    Log.e(takeLogKey,"onActivityResult result != null");
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }
        }
    }

    /**
     * An empty or null code shows a failure toast. Otherwise the code trimmed by
     * PayUtils.cutScanResult is appended as is to the scan page URL, and the page is loaded.
     */
    private void goToScanPage(String code) {
        if (TextUtils.isEmpty(code)) {
            showToast("扫描失败");
            return;
        }
        String rel_code = PayUtils.cutScanResult(code);
        myWebView.loadUrl("http://scan.example/scan.php?code=" + rel_code);
        showToast("扫描成功，条码值: " + rel_code);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Null until setWebSetting runs in initView.
     */
    WebSettings mWebSettings;

    /**
     * Request code for FileAccessActivity, started from onShowFileChooser and checked first in
     * onActivityResult.
     */
    private final int fileAccessActivityRequestCode =4869;
}
