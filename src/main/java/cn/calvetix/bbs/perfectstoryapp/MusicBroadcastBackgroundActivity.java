/*
 * Hosts a WebView that plays the page passed in the "url" extra, and moves the app to the
 * background while handing any non-"play" navigation to myWebViewActivity. URLs that PayUtils
 * recognises are intercepted and routed to native flows: WeChat login, code scanning, chat
 * intents, WeChat Pay and Alipay. Outcomes from pay and scan flows come back by loading result
 * pages into the same WebView. Page starts feed a URL stack (mUrls) that the back key pops.
 * File-chooser requests go through FileAccessActivity and then either a camera/gallery chooser or
 * a multi-select result, and onActivityResult delivers the URIs to the stored WebView callback. A
 * partial wake lock is held from initView until onDestroy.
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
import cn.calvetix.bbs.perfectstoryapp.utils.NetStatusUtil;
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

public class MusicBroadcastBackgroundActivity extends AppCompatActivity implements IWXAPIEventHandler {

    /**
     * State value of the most recent WeChat auth request; a new random UUID is stored each time
     * go_weixin_login runs.
     */
    private static String uuid;
    private String musicUrl;

    /**
     * Static handle to the most recently created instance so activityFinish can close the page
     * from elsewhere; onCreate overwrites it on every creation.
     */
    private static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_broadcast_background);
        // context must be set before initView, which uses it to get the PowerManager, and before
        // any toast in onRequestPermissionsResult.
        context = this;
        activity = this;
        initData();
        initView();
    }

    /**
     * Normalises a missing "url" extra to an empty string so initView can use one
     * TextUtils.isEmpty check to finish early.
     */
    private void initData() {
        musicUrl = getIntent().getStringExtra("url");
        if (musicUrl == null) {
            musicUrl = "";
        }
    }

    /**
     * 结束掉音频播放页面
     */
    public static void activityFinish() {
        // Does nothing if no instance has been created yet.
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Partial wake lock acquired in initView and released in onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * True from onPageStarted until onPageFinished; a second page start while it is still true is
     * treated as a redirect.
     */
    private boolean mIsloading;

    private Context context;

    private AlertDialog.Builder mExitDialog;

    private WebView myWebView;

    private static final int FILECHOOSER_RESULTCODE = 1;

    public static String mUrl;
    private IntentResult result;
    /**
     * Set only when goToScan used the IntentIntegrator path; onActivityResult clears it on the
     * next result that reaches the scanner check.
     */
    private boolean mBuildInScanner;

    private static final String WX_PAY_POST = "http://pay.example/index.php/pay/order_pay";
    /**
     * Order values parsed in goToWxPay and read later by the async pay callbacks.
     */
    String tradeNo = "";
    String successUrl = "";
    String failUrl = "";
    String successDecodeUrl = "";
    String failDecodeUrl = "";

    //微信SDK的appid
    String appID = "";
    private final int FILE_SELECTED = 10000;

    WebSettings mWebSettings;
    private static final int REQUEST_CODE = IntentIntegrator.REQUEST_CODE;//二维码识别
    private final String takeLogKey="take";
    /**
     * Request code for FileAccessActivity, which decides between taking a photo (result 1) and a
     * multi-select list (result 2).
     */
    private final int fileAccessActivityRequestCode = 4869;

    /**
     * Target file for a camera capture, created in onShowFileChooser; used as EXTRA_OUTPUT in
     * take() and as the fallback result when the picker returns no data.
     */
    private Uri imageUri;
    /**
     * Single-URI upload callback used by getLocalFile and the FILECHOOSER_RESULTCODE branch.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-URI callback from onShowFileChooser; it must receive a value exactly once, after which
     * it is set to null so a later request is not answered twice.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;



    /**
     * Loading an empty page and clearing history before detaching and destroying stops playback
     * and scripts before the WebView is released.
     */
    protected void onDestroy() {
        if (myWebView != null) {
            myWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            myWebView.clearHistory();
            ((ViewGroup) myWebView.getParent()).removeView(myWebView);
            myWebView.destroy();
            myWebView = null;
        }
        // This runs even when initView finished early for an empty url, because the lock is
        // acquired before that check.
        mWakeLock.release();
        super.onDestroy();
    }

    /**
     * mPressedTime holds the time of the last back press that started a new exit window; mNowTime
     * is the current press.
     */
    private long mPressedTime = 0,mNowTime=0;

    /**
     * Every back press is consumed. Each press pops one URL and steps the WebView back, and two
     * presses within 1000 ms open the exit dialog.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mNowTime = System.currentTimeMillis();
            // pageGoBack pops without checking, so this size check keeps Stack.pop from throwing
            // on an empty stack.
            if (mUrls.size() >= 1) {
                pageGoBack(myWebView);
            }
            // Example: presses at 5000 and 5600 ms give 600 ≤ 1000, so the dialog opens; presses
            // at 5000 and 6200 ms instead restart the window at 6200.
            if (mNowTime - mPressedTime > 1000) {
                mPressedTime = mNowTime;
            } else {
                ExitDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The builder is created once and reused; its message, title and buttons are set again on
     * every call before a new dialog is shown.
     */
    protected void ExitDialog() {

        if (mExitDialog == null)
            mExitDialog = new AlertDialog.Builder(this);
        mExitDialog.setMessage("您确定要退出吗?")
                .setTitle("信息")
                .setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                //此方法将彻底关闭掉本应用
                                popAllPageUrl();
                                // The URL stack is emptied and the activity finished before
                                // System.exit terminates the whole process.
                                finish();
                                System.exit(1);
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    // 自建list，用来储存url的历史地址
    private final Stack<String> mUrls = new Stack();

    /**
     * Ignores null, empty and already-present URLs, so the stack never holds duplicates and a
     * revisited page keeps its earlier position.
     */
    private void recordUrl(String url) {
        // null insert no insert
        if (!TextUtils.isEmpty(url) && !mUrls.contains(url))
            mUrls.push(url);
    }

    /**
     * Returns the current top without removing it, or null when the stack is empty.
     */
    private synchronized String getLastPageUrl() {
        return mUrls.size() > 0 ? mUrls.peek() : null;
    }

    /**
     * Checks run in a fixed order and the first match wins. A handled URL returns true so the
     * WebView does not load it; anything else returns false and loads normally.
     */
    WebViewClient myWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                Log.e("mWVC_sOrULoading", "url==null");
                return true;
            } else {
                Log.e("mWVC_sOrULoading", "url=" + url);
            }

            // On the logout URL only the cookies are cleared, and the URL then continues through
            // the checks below.
            if (url.equals("http://www.portal.example" + "/simple/logout")) {
                //退出登录
                Log.e("mWVC_sOrULoading", "退出登录");
                clearWebViewCache(context);
            }
            print.string("url=" + url);

            if (PayUtils.isWeixinLogin(url)) {
                Log.e("mWVC_sOrULoading", "微信登录");
                go_weixin_login(url);
                return true;
            }
            if (PayUtils.isLoadTypeScan(url)) {
                Log.e("mWVC_sOrULoading", "isLoadTypeScan");
                goToScan();
                return true;
            }
            if (PayUtils.isLoadTypeChat(url)) {
                Log.e("mWVC_sOrULoading", "isLoadTypeChat");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    showToast("您未安装QQ或其他异常");
                }
                // Going back leaves the chat URL so the page is not stuck on a link the WebView
                // cannot render.
                myWebView.goBack();
                return true;
            }
            if (PayUtils.isLoadTypeWxPay(url)) {
                Log.e("mWVC_sOrULoading", "微信支付");
                // The first 12 characters of the URL are dropped and the rest is parsed as the
                // JSON order in goToWxPay.
                goToWxPay(url.substring(12));
                return true;
            }
            if (PayUtils.isLoadTypeAliPay(url)) {
                Log.e("mWVC_sOrULoading", "支付宝支付");
                goToAliPay(view.getContext(), url);
                return true;
            }
            Log.e("mWVC_sOrULoading", "其他");

            // Returning false lets the WebView load the URL itself, which in turn triggers
            // onPageStarted.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // When a page starts before the previous one finished, the previous top is taken as
            // the pre-redirect address. Example: A starts and redirects to B, so the stack goes
            // from [A] to [] with mUrlBeforeRedirect = A, then to [B].
            if (mIsloading) {
                // 上一次加载尚未结束时，弹出上一条记录作为重定向前的地址
                if (mUrls.size() > 0)
                    mUrlBeforeRedirect = mUrls.pop();
            }
            // Recording happens after the redirect pop so the redirect target replaces the
            // original entry instead of sitting above it.
            recordUrl(url);
            Log.e("debug", "url追踪=\n" + url);

            mIsloading = true;
            super.onPageStarted(view, url, favicon);
            // Any URL without "play" means the user left the playback page: the task goes to the
            // background and the URL is loaded by myWebViewActivity, while this WebView keeps its
            // state.
            if (!url.contains("play")) {
                Log.e("debug", "音频播放页面页面返回");
                background();
                Log.e("debug", "音频播放页面上一页面加载url开始");
                myWebViewActivity.wvLoadUrl(url);
                Log.e("debug", "音频播放页面上一页面加载url结束");
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // about: pages also clear the flag so a blank load cannot leave mIsloading stuck at
            // true.
            if (mIsloading || url.startsWith("about:")) {
                mIsloading = false;

                mWebSettings.setBlockNetworkImage(false);

            }

        }
    };

    /**
     * 后台运行
     */
    private void background() {
        Log.e("debug", "音频播放页面返回上一页开始");
        // With true, the whole task moves back regardless of which activity is at its root, so
        // this activity and its audio stay alive.
        moveTaskToBack(true);
        Log.e("debug", "音频播放页面返回上一页结束");
    }

    WebChromeClient myWebChromeClient = new WebChromeClient() {


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.e("debug", "WebChromeClient_onProgressChanged");
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            Log.e("debug", "WebChromeClient_onCreateWindow");
            // The same WebView is handed back as the new window, so pages that open a window load
            // into the current view.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(view);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {

            // Stored until onActivityResult delivers URIs or null; returning true below makes this
            // activity responsible for calling it.
            mUploadCallbackAboveL = filePathCallback;

            // Captures go to a MyApp folder under the public Pictures directory, which is created
            // on first use.
            File imageStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "MyApp");

            if (!imageStorageDir.exists()) {
                imageStorageDir.mkdirs();
            }
            File file = new File(
                    imageStorageDir + File.separator + "IMG_"
                            + String.valueOf(System.currentTimeMillis()) + ".jpg");

            // Example name: IMG_ followed by the current milliseconds and .jpg, so each request
            // gets its own file.
            imageUri = Uri.fromFile(file);

            Log.e("debug","WebChromeClient拍照");
            // FileAccessActivity picks the mode; its result code is handled in the
            // fileAccessActivityRequestCode branch of onActivityResult.
            Intent intent = new Intent(MusicBroadcastBackgroundActivity.this, FileAccessActivity.class);//要打开的新activity
            startActivityForResult(intent, fileAccessActivityRequestCode);

            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
            super.openFileChooser(uploadFile, acceptType, captureType);
        }
    };

    private final int CAMERAAuthorityRequestCode = 1000;
    private final int RECORD_AUDIOAuthorityRequestCode = 1001;
    private final int READ_EXTERNAL_STORAGEAuthorityRequestCode = 1002;
    private final int ARequestCode = 1003;

    /**
     * Order matters: setWebSetting must assign mWebSettings before setCacheData uses it, and both
     * must run before loadUrl so the first page uses these settings.
     */
    private void initView() {

        PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
        // Acquired with no timeout, before the empty-url check, so every path that creates the
        // activity relies on onDestroy to release it.
        mWakeLock.acquire();

        Intent intent = getIntent();
        if (intent.hasExtra("ccload_url"))
            mUrl = intent.getStringExtra("ccload_url");
        else
            mUrl = getString(R.string.index_load_URL);

        mUrl = "http://www.portal.example";

        mUrl = "http://m.mobile.example";

        print.string("mUrl=" + mUrl);

        // An empty url extra finishes the activity before the WebView is looked up, which leaves
        // myWebView null for onDestroy.
        if(TextUtils.isEmpty(musicUrl)){
            finish();
            return;
        }
        // The page actually loaded is always the url extra.
        mUrl=musicUrl;
        Log.e("debug", "音频播放页面 "+musicUrl );
        myWebView = findViewById(R.id.myWebView);
        setWebSetting();
        myWebView.setWebViewClient(myWebViewClient);
        myWebView.setWebChromeClient(myWebChromeClient);
        setCacheData();
        myWebView.loadUrl(mUrl);
        // Permissions are asked for after the load has started, so the page does not wait on the
        // dialog.
        checkAuthority();
    }

    /**
     * 提前检查权限
     */
    private void checkAuthority() {
        // Only one permission request may be pending at a time, so every missing permission goes
        // into a single request under ARequestCode.
        List<String> authorities = new ArrayList<>();//同一时间只能有一个权限请求，缺少的权限一起申请
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {//没拿到权限
            authorities.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {//没拿到权限
            authorities.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {//没拿到权限
            authorities.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!authorities.isEmpty()) {
            // The result comes back under ARequestCode and is split per permission in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, authorities.toArray(new String[0]), ARequestCode);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The combined result is split into single-permission calls. Example: [CAMERA granted,
        // READ_EXTERNAL_STORAGE denied] becomes a call with code 1000 that shows no toast and a
        // call with 1002 that shows the storage toast.
        if (requestCode == ARequestCode && permissions.length > 0) {//一起申请的权限逐个回检
            for (int i = 0; i < permissions.length; i++) {
                int code = permissions[i].equals(Manifest.permission.CAMERA) ? CAMERAAuthorityRequestCode
                        : permissions[i].equals(Manifest.permission.RECORD_AUDIO) ? RECORD_AUDIOAuthorityRequestCode : READ_EXTERNAL_STORAGEAuthorityRequestCode;
                // Any permission other than CAMERA and RECORD_AUDIO is mapped to the storage code.
                // The recursive call never uses ARequestCode, so it cannot loop.
                onRequestPermissionsResult(code, new String[]{permissions[i]}, new int[]{grantResults[i]});
            }
        } else if (requestCode == CAMERAAuthorityRequestCode) {  //相机权限
            // 如果请求被取消，那么结果数组为空。

            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                // 权限被拒绝。

                Toast.makeText(context, "您取消了拍照权限,可以会使一些业务无法使用,您可以在需要时自行开启", Toast.LENGTH_SHORT).show();
            }


        } else if (requestCode == RECORD_AUDIOAuthorityRequestCode) {//录音权限
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // 权限被拒绝。
                Toast.makeText(context, "您取消了媒体权限,可以会使一些业务无法使用,您可以在需要时自行开启", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == READ_EXTERNAL_STORAGEAuthorityRequestCode) {//读写内存权限
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // 权限被拒绝。
                Toast.makeText(context, "您取消了读写内存权限,可以会使一些业务无法使用,您可以在需要时自行开启", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == ARequestCode) {
            // Reached only when an ARequestCode result arrives with no permissions, as when the
            // request was interrupted; grantResults is then empty and the toast shows.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // 权限被拒绝。
                Toast.makeText(context, "您取消了媒体相关权限,可以会使一些业务无法使用,您可以在需要时自行开启", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * A null callback keeps whatever mUploadMessage already held; the picked URI returns through
     * the FILE_SELECTED branch of onActivityResult.
     */
    private void getLocalFile(ValueCallback<Uri> getLocalFileCallback) {

        Log.e("debug","文件选择的拦截");

        if (getLocalFileCallback != null) {
            mUploadMessage = getLocalFileCallback;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(
                intent, "选择图片"), FILE_SELECTED);
    }

    /**
     * Only cookies are removed; the WebView cache itself is left alone.
     */
    public void clearWebViewCache(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
    }

    //微信登录
    void go_weixin_login(String url) {

        print.string(url);

        // The app ID from WXEntryActivity is registered with the SDK before the request is sent;
        // goToWxPay later overwrites appID with the ID from the order JSON.
        appID = WXEntryActivity.appid_forWeixinLogin;
        Log.e("aaajjjjkkkkk", appID);

        api = WXAPIFactory.createWXAPI(MusicBroadcastBackgroundActivity.this, appID);
        api.registerApp(appID);
        api.handleIntent(getIntent(), this);

        // The random state lets the login response be matched to this request.
        uuid = UUID.randomUUID().toString();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = uuid;
        api.sendReq(req);
        // The activity finishes right after sending, so the login response is not delivered to
        // this instance.
        finish();
    }

    private IWXAPI api;

    //region 微信回调
    @Override
    public void onReq(BaseReq req) {
        // Both WeChat callbacks only print a marker; no login or pay result is processed here.
        print.string("1111111");
    }

    @Override
    public void onResp(BaseResp resp) {
        print.string("2222222");
    }
    //endregion

    private void setWebSetting() {
        // setSupportMultipleWindows is called twice below; the later false call is the value that
        // takes effect.
        mWebSettings = myWebView.getSettings();
        mWebSettings.setSupportZoom(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);

        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setLoadsImagesAutomatically(true);

        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setSupportMultipleWindows(true);

        // 隐藏放大缩小按钮
        mWebSettings.setBuiltInZoomControls(false);
        // 开启storage
        mWebSettings.setDomStorageEnabled(true);
        // 支持图片加载
        mWebSettings.setBlockNetworkImage(false);
        mWebSettings.setNeedInitialFocus(false);

        // With multiple windows off, window opens stay in this view, in line with onCreateWindow
        // reusing the same WebView.
        mWebSettings.setSupportMultipleWindows(false);

        //开启地理位置
        mWebSettings.setGeolocationEnabled(true);

        //让视频/音频播放时，不需要用户进行手势操作
        mWebSettings.setMediaPlaybackRequiresUserGesture(false);

        //是否允许Cookie
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * Checks whether any activity answers the scanner intent before choosing how to start
     * scanning.
     */
    private void goToScan() {
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> lists = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // The embedded IntentIntegrator path sets mBuildInScanner so onActivityResult parses the
        // result with IntentIntegrator.
        if (lists.size() > 0) {
            //如果存在二维码识别模块，那么就调用这个。
            mBuildInScanner = true;
            IntentIntegrator intentIntegrator =
                    new IntentIntegrator(MusicBroadcastBackgroundActivity.this);
            intentIntegrator.setOrientationLocked(false);
            intentIntegrator.initiateScan();
        } else {
            // Fallback path: the plain SCAN intent is started under SCAN_DEFAULT_REQUESTCODE and
            // its SCAN_RESULT extra is read in onActivityResult.
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivityForResult(intent, WtShopConstants.SCAN_DEFAULT_REQUESTCODE);
        }
    }

    /**
     * Alipay's callbacks drive the WebView: success loads the URL it supplies, errors load the
     * fail page and cancel steps back.
     */
    private void goToAliPay(Context context, String url) {
        new Alipay(context, url, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess(String url) {
                toastAndLoadUrl(getString(R.string.pay_success), url);
            }

            @Override
            public void onDealing() {
                showToast(getString(R.string.alipay_pay_dealing));
            }

            @Override
            public void onError(int error_code) {
                // Codes 1 to 3 choose a specific message and any other code uses the default, but
                // all four load the same fail-result page.
                switch (error_code) {
                    case 1:
                        toastAndLoadUrl(getString(R.string.alipay_fail_tips_analysis_error),
                                getString(R.string.pay_result_fail_url));
                        break;

                    case 2:
                        toastAndLoadUrl(getString(R.string.alipay_fail_tips_pay_error),
                                getString(R.string.pay_result_fail_url));
                        break;

                    case 3:
                        toastAndLoadUrl(getString(R.string.alipay_fail_tips_network_error),
                                getString(R.string.pay_result_fail_url));
                        break;

                    default:
                        toastAndLoadUrl(getString(R.string.alipay_fail_tips_default_error),
                                getString(R.string.pay_result_fail_url));
                        break;
                }
            }

            @Override
            public void onCancel() {
                showToast(getString(R.string.pay_fail_cancel));
                // Returns from the pay URL to the page that started the payment, if there is
                // history.
                goBack();
            }
        }).doPay();
    }

    /**
     * Does nothing when the WebView has no history, so callers never leave this page through it.
     */
    private void goBack() {
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches are checked in order and the file-access and FILE_SELECTED branches return
        // early; later checks are independent ifs, so one result can pass through more than one.
        if (requestCode == fileAccessActivityRequestCode) {
            // Result 1 means take a photo; take() then opens the camera/gallery chooser, whose
            // result returns under FILECHOOSER_RESULTCODE.
            if (resultCode == 1) {

                take();

            } else if (resultCode == 2) {

                // Result 2 carries the selected URIs as a list under "multigraphAccessUris"; the
                // list is converted to the array the WebView callback expects.
                ArrayList<Uri> results = data.getParcelableArrayListExtra("multigraphAccessUris");

                Log.e("take","multigraphAccessUris mUploadCallbackAboveL"+(mUploadCallbackAboveL==null?"==null":"!=null"));
                if(mUploadCallbackAboveL==null){
                    return;
                }

                Log.e("take","multigraphAccessUris "+(results==null?"==null":"!=null"));
                if(results!=null) {
                    mUploadCallbackAboveL.onReceiveValue(results.toArray(new Uri[results.size()]));
                    mUploadCallbackAboveL = null;
                }
            } else {

                // Any other result, such as a back-out from FileAccessActivity, answers the
                // WebView with null so its pending chooser is released.
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;

            }

            return;
        }

        // Result of getLocalFile's picker: a cancelled pick or missing data delivers null, and the
        // callback is cleared either way.
        if (requestCode == FILE_SELECTED) {

            if (mUploadMessage == null)
                return;

            Uri uri = null;
            if (data != null && resultCode == RESULT_OK)
                uri = data.getData();
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
            return;
        }

        // IntentIntegrator.parseActivityResult returns null when the request code is not its own,
        // which lands in the cancel toast.
        if (mBuildInScanner) {
            Log.e("take","onActivityResult mBuildInScanner == true");
            //内置二维码扫描模式
            mBuildInScanner = false;
            result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null && result.getContents() != null) {
                Log.e("take","onActivityResult goToScanPage(result.getContents())");
                goToScanPage(result.getContents());
            } else {
                Log.e("take","onActivityResult 取消扫码");
                showToast("取消扫码！");
            }
        }

        //系统扫码所返回的结果
        if (requestCode == WtShopConstants.SCAN_DEFAULT_REQUESTCODE) {
            // Success reads the SCAN_RESULT extra; cancel only shows a toast.
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("SCAN_RESULT");
                goToScanPage(result);
            } else if (resultCode == RESULT_CANCELED) {
                showToast("取消扫码！");
            }
        }

        //H5选图片拍照相关
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Reached after take() finishes. The multi-URI callback is handled first, and the
            // single-URI callback is used only when that one is absent.
            Log.e("take","onActivityResult requestCode == FILECHOOSER_RESULTCODE");
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            Log.e("take","onActivityResult requestCode == FILECHOOSER_RESULTCODE no return");
            // The data URI is used only on RESULT_OK with non-null data, otherwise it is null.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (mUploadCallbackAboveL != null) {
                Log.e("take","onActivityResult mUploadCallbackAboveL != null");
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                if (result == null) {
                    Log.e("take","onActivityResult result == null");
                    // A null result means the camera wrote to imageUri instead of returning data,
                    // so that file URI is delivered.
                    mUploadMessage.onReceiveValue(imageUri);
                    mUploadMessage = null;
                }
                else{
                    Log.e("take","onActivityResult result != null");
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }

            }
        }
    }

    /**
     * Builds one capture intent per installed camera app, all writing to imageUri, and offers them
     * next to a generic content picker.
     */
    private void take() {
        List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            Log.e(takeLogKey,"take 的for循环中");
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            // Each camera intent writes its photo to the file prepared in onShowFileChooser, so
            // the result intent may carry no data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntents.add(intent);
        }
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("*/*");
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");
        // The camera intents appear as extra choices in the same chooser; the result returns under
        // FILECHOOSER_RESULTCODE.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
    }

    /**
     * Turns a chooser result into the URI array for mUploadCallbackAboveL, falling back to the
     * camera file when the result carries no URI.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
            Log.e(takeLogKey,"onActivityResultAboveL requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null");
            return;
        }

        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            Log.e(takeLogKey,"onActivityResultAboveL resultCode == Activity.RESULT_OK");
            if (data == null) {
                Log.e(takeLogKey,"onActivityResultAboveL data == null");
                // OK with no data is a camera capture into imageUri.
                results = new Uri[]{imageUri};
            }
            else{
                Log.e(takeLogKey,"onActivityResultAboveL data != null");

                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                // Multi-select puts one URI per ClipData item. Example: 3 picked files with no
                // dataString give an array of 3.
                if (clipData != null) {// 多选
                    Log.e(takeLogKey,"onActivityResultAboveL clipData != null");

                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        Log.e(takeLogKey,"onActivityResultAboveL for..");
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A non-null data string replaces any ClipData array, so a single pick yields one
                // URI.
                if (dataString != null) {// 单选
                    results = new Uri[]{Uri.parse(dataString)};
                }

                Log.e(takeLogKey,"onActivityResultAboveL dataString"+(dataString==null?"==null":"!=null"));
            }

        }

        if (results != null) {
            Log.e(takeLogKey,"onActivityResultAboveL results != null");
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
            return;
        }
        Log.e(takeLogKey,"onActivityResultAboveL results == null");
        // When OK brought nothing usable, the camera file is assumed; a cancel sends null so the
        // WebView stops waiting.
        results = resultCode == Activity.RESULT_OK ? new Uri[]{imageUri} : null;

        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;

        return;
    }

    /**
     * @param result 扫码结果
     */
    private void goToScanPage(String result) {
        // An empty or null scan result loads nothing.
        if (TextUtils.isEmpty(result)) {
            showToast("扫描失败");
            return;
        }
        // The scan result is first passed through PayUtils.cutScanResult, and that value is sent
        // as the code query parameter.
        String cutResult = PayUtils.cutScanResult(result);
        myWebView.loadUrl("http://scan.example/scan.php?code=" + cutResult);
        showToast("扫描成功，条码值: " + cutResult);
    }

    private void toastAndLoadUrl(String msg, String url) {
        showToast(msg);
        myWebView.loadUrl(url);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses the order JSON into fields the async callbacks read; on a parse or decode failure it
     * shows a toast and returns without starting the payment.
     */
    private void goToWxPay(String json) {
        try {
            JSONObject jsonObject = JSON.parseObject(json);

            // Returns from payment go to successUrl and failUrl after URL-decoding, so they may
            // arrive encoded.
            tradeNo = jsonObject.getString("out_trade_no");
            successUrl = jsonObject.getString("successUrl");
            failUrl = jsonObject.getString("failUrl");
            appID = jsonObject.getString("appid");

            successDecodeUrl = URLDecoder.decode(successUrl, "utf-8");
            failDecodeUrl = URLDecoder.decode(failUrl, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.wxpay_fail_tips_param_error));
            return;
        }
        Log.e("aaajjjjkkkkk", appID);
        // The payment SDK is initialised with the app ID from this order before doPay uses its
        // singleton.
        WXPay.init(MusicBroadcastBackgroundActivity.this, appID);
        WXPay.getInstance().doPay(json, new WXPay.WXPayResultCallBack() {

            @Override
            public void onSuccess() {
                // The trade number is posted to the decoded success URL in the background while
                // the same URL is shown in the WebView.
                new DoPostTask().execute(tradeNo, successDecodeUrl);

                toastAndLoadUrl(getString(R.string.pay_success), successDecodeUrl);
            }

            @Override
            public void onError(int error_code) {
                //微信支付异步回调支付结果

                switch (error_code) {
                    // Codes 1 to 3 choose specific messages and other codes fall into the default;
                    // every error loads failDecodeUrl.
                    case 1:
                        toastAndLoadUrl(getString(R.string.wxpay_fail_tips_edition_low), failDecodeUrl);
                        break;

                    case 2:
                        toastAndLoadUrl(getString(R.string.wxpay_fail_tips_param_error), failDecodeUrl);
                        break;

                    case 3:
                        toastAndLoadUrl(getString(R.string.pay_fail), failDecodeUrl);
                        break;

                    default:
                        //其它情况的失败，统一归属为未知错误
                        toastAndLoadUrl(getString(R.string.alipay_fail_tips_default_error), failDecodeUrl);
                        break;
                }
            }

            @Override
            public void onCancel() {
                showToast(getString(R.string.pay_fail_cancel));
                // A cancelled payment leaves the pay URL by stepping back in WebView history.
                goBack();
            }
        });
    }

    /**
     * 通知服务器
     */
    private class DoPostTask extends AsyncTask<String, Void, Void> {
        /**
         * Expects two parameters in order, the trade number and then the target URL, and posts the
         * number under out_trade_no. Failures are only printed.
         */
        @Override
        protected Void doInBackground(String... param) {
            Map<String, Object> map = new HashMap<>();
            map.put("out_trade_no", param[0]);
            //通知服务器
            try {
                NetworkUtil.doPost(param[1], map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    //region 加载相关
    private void setProgressBar() {


    }

    private void setCacheData() {

        // Online pages follow their Cache-Control headers; offline, cached copies are used even
        // when expired and the network is tried only on a miss.
        if (NetStatusUtil.isConnected(getApplicationContext())) {
            //根据cache-control获取数据
            mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            //没网，则从本地获取，即离线加载
            mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //设置webView支持Dom Storage特性
        mWebSettings.setDomStorageEnabled(true);
        //对数据库开启缓存db
        mWebSettings.setDatabaseEnabled(true);
        //H5的应用缓存api
        mWebSettings.setAppCacheEnabled(true);
        // The HTML app cache lives in the app's private cache directory.
        String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
        mWebSettings.setAppCachePath(cacheDirPath);
    }

    /**
     * Set by onPageStarted when a redirect replaces the top URL.
     */
    private String mUrlBeforeRedirect;

    /**
     * Removes the top URL and steps the WebView back. Stack.pop throws on an empty stack, so
     * callers check the size first, as onKeyDown does.
     */
    public boolean pageGoBack(WebView view) {
        String url = mUrls.pop();
        if (url != null) {
            goBack();
            return true;
        }
        return false;
    }

    /**
     * Needs at least two entries. It discards the current page and returns the one below, also
     * removing it. Example: [A, B, C] returns B and leaves [A]; with fewer than two entries it
     * returns null and changes nothing.
     */
    public String popLastPageUrl() {
        if (mUrls.size() >= 2) {
            // 弹出当前页，返回上一页
            mUrls.pop();

            return mUrls.pop();
        }
        return null;
    }

    /**
     * Empties the stack.
     */
    public void popAllPageUrl() {
        while (!mUrls.isEmpty())
            mUrls.pop();
    }
    //endregion
}
