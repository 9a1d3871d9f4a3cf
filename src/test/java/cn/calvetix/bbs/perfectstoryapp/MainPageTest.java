/*
 * Robolectric tests for myWebViewActivity, the main web page. Setup grants the audio and storage
 * permissions and builds the page. open passes a link to the page's web view client and returns
 * true when the client takes the link over instead of letting the web view load it. The tests
 * follow links by kind (logout, chat, external pay apps, scan, WeChat login). They also cover the
 * upload path through FileAccessActivity back into the page's ValueCallback, the back key,
 * permission results and the wake lock.
 */
package cn.calvetix.bbs.perfectstoryapp;

import static cn.calvetix.bbs.perfectstoryapp.Pages.loadedUrl;
import static cn.calvetix.bbs.perfectstoryapp.Pages.tbsWebView;
import static cn.calvetix.bbs.perfectstoryapp.Pages.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import cn.calvetix.bbs.perfectstoryapp.utils.PayUtils;
import cn.calvetix.bbs.perfectstoryapp.utils.WtShopConstants;
import cn.calvetix.bbs.perfectstoryapp.wxapi.WXEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    private myWebViewActivity page;

    @Before
    public void openMainPage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        page = Robolectric.buildActivity(myWebViewActivity.class).setup().get();
    }

    private boolean open(String url) {
        return page.myWebViewClient.shouldOverrideUrlLoading(tbsWebView(page), url);
    }

    @Test
    public void startLoadsPortalAndAsksForCamera() {
        assertEquals("http://m.portal.example", loadedUrl(page));
        assertEquals(Manifest.permission.CAMERA, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void urlFromTheIntentLoadsAndClosingReleasesTheWakeLock() {
        ActivityController<myWebViewActivity> other = Robolectric.buildActivity(myWebViewActivity.class,
                new Intent().putExtra("ccload_url", "http://m.portal.example/thread-1.html")).setup();
        assertEquals("http://m.portal.example/thread-1.html", loadedUrl(other.get()));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        other.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void linksAreRoutedByKind() {
        CookieManager.getInstance().setCookie("http://www.home.example", "sid=1");
        assertFalse(open("http://www.home.example/simple/logout"));
        assertNull(CookieManager.getInstance().getCookie("http://www.home.example"));

        String chat = WtShopConstants.LOAD_TYPE_CHAT + "&uin=10000";
        shadowOf(webView(page)).setCanGoBack(true);
        assertTrue(open(chat));
        assertEquals(Uri.parse(chat), shadowOf(page).getNextStartedActivity().getData());
        assertEquals(1, shadowOf(webView(page)).getGoBackInvocations());

        assertTrue(open("weixin://wap/pay?prepayid=1"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        assertTrue(open("alipays://platformapi/startapp?appId=1"));
        assertEquals("alipays", shadowOf(page).getNextStartedActivity().getData().getScheme());

        assertFalse(open("http://m.portal.example/forum.php"));
    }

    @Test
    public void externalAppLinkWithoutTheAppToasts() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(open(WtShopConstants.LOAD_TYPE_CHAT + "&uin=10000"));
        assertTrue(ShadowToast.showedToast("您未安装QQ或其他异常"));
        assertTrue(open("weixin://wap/pay?prepayid=1"));
        assertTrue(ShadowToast.showedToast("您未安装微信App或其他异常"));
        assertTrue(open("alipays://platformapi/startapp?appId=1"));
        assertTrue(ShadowToast.showedToast("您未安装支付宝App或其他异常"));
    }

    @Test
    public void scanWithSystemScannerLoadsTheCodeBetweenBrackets() {
        assertTrue(open(WtShopConstants.LOAD_TYPE_SCAN));
        IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(100, scan.requestCode);
        assertEquals(WtShopConstants.ACTION_SCAN_ZXING, scan.intent.getAction());

        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "abc《12345》def"));
        assertEquals("http://scan.example/scan.php?code=12345", loadedUrl(page));
        assertTrue(ShadowToast.showedToast("扫描成功，条码值: 12345"));

        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.showedToast("取消扫码！"));
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", ""));
        assertTrue(ShadowToast.showedToast("扫描失败"));

        assertEquals("", PayUtils.cutScanResult("12345"));
    }

    @Test
    public void scanWithInstalledHandlerUsesEmbeddedScanner() {
        ComponentName scanner = new ComponentName("com.example.scanner", "com.example.scanner.Scan");
        IntentFilter filter = new IntentFilter(WtShopConstants.ACTION_SCAN_ZXING);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(scanner, filter);

        assertTrue(open(WtShopConstants.LOAD_TYPE_SCAN));
        IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "《777》"));
        assertEquals("http://scan.example/scan.php?code=777", loadedUrl(page));
    }

    /**
     * Records the page's answer. Starting from an empty array lets a test tell "never answered"
     * apart from an explicit null answer.
     */
    private static class Upload implements ValueCallback<Uri[]> {
        Uri[] value = new Uri[0];

        @Override
        public void onReceiveValue(Uri[] value) {
            this.value = value;
        }
    }

    /** Opens the page's file chooser and answers FileAccessActivity by a click on one of its buttons. */
    private FileAccessActivity chooseFiles(Upload upload, int button) {
        // onShowFileChooser must return true, which tells the web view that the page owns this
        // upload and will answer the callback.
        assertTrue(page.myWebChromeClient.onShowFileChooser(tbsWebView(page), upload, null));
        IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        FileAccessActivity files = Robolectric.buildActivity(FileAccessActivity.class, chooser.intent).setup().get();
        files.findViewById(button).performClick();
        return files;
    }

    private void handBack(FileAccessActivity files) {
        // Replays FileAccessActivity's own result code and result intent into the page. The Intent
        // names FileAccessActivity so the result pairs with the page's earlier request.
        assertTrue(files.isFinishing());
        shadowOf(page).receiveResult(new Intent(page, FileAccessActivity.class),
                shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
    }

    @Test
    public void uploadOfSeveralImagesHandsTheirUrisToThePage() {
        Upload upload = new Upload();
        FileAccessActivity files = chooseFiles(upload, R.id.multigraphAccess);
        IntentForResult gallery = shadowOf(files).getNextStartedActivityForResult();
        Intent picked = new Intent();
        Uri first = Uri.parse("content://media/images/1"), second = Uri.parse("content://media/images/2");
        ClipData clip = ClipData.newRawUri("", first);
        clip.addItem(new ClipData.Item(second));
        picked.setClipData(clip);
        shadowOf(files).receiveResult(gallery.intent, Activity.RESULT_OK, picked);

        handBack(files);
        assertArrayEquals(new Uri[]{first, second}, upload.value);
    }

    @Test
    public void uploadOfAPhotoGoesThroughTheCameraChooser() {
        Upload upload = new Upload();
        handBack(chooseFiles(upload, R.id.takePhoto));
        IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, camera.intent.getAction());

        Uri photo = Uri.parse("content://media/images/3");
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, upload.value);

        Upload none = new Upload();
        handBack(chooseFiles(none, R.id.takePhoto));
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(1, none.value.length);
        assertTrue(none.value[0].getPath().endsWith(".jpg"));
    }

    @Test
    public void cancelledUploadAnswersWithNoFile() {
        Upload upload = new Upload();
        assertTrue(page.myWebChromeClient.onShowFileChooser(tbsWebView(page), upload, null));
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(upload.value);
    }

    @Test
    public void backKeyGoesBackThenAsksToExit() {
        page.myWebViewClient.onPageStarted(tbsWebView(page), "http://m.portal.example/forum.php", null);
        shadowOf(webView(page)).setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView(page)).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());

        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("您确定要退出吗?", message.getText().toString());
    }

    @Test
    public void permissionsAreAskedAtOnceAndEachRefusalToasts() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        myWebViewActivity fresh = Robolectric.buildActivity(myWebViewActivity.class).setup().get();
        PermissionsRequest asked = shadowOf(fresh).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);

        fresh.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.showedToast("您取消了拍照权限,可以会使一些业务无法使用,您可以在需要时自行开启"));
        assertFalse(ShadowToast.showedToast("您取消了媒体权限,可以会使一些业务无法使用,您可以在需要时自行开启"));
        assertTrue(ShadowToast.showedToast("您取消了读写内存权限,可以会使一些业务无法使用,您可以在需要时自行开启"));
    }

    @Test
    public void weixinLoginSendsAuthRequestAndReturnsToMainPage() {
        Pages.installWeChat();

        assertTrue(open(WtShopConstants.LOAD_weixin_login + "?appid=wx1&state=STATE"));
        assertTrue(page.isFinishing());
        Intent auth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", auth.getPackage());
        assertEquals("snsapi_userinfo", auth.getStringExtra("scope"));
        assertNotNull(UUID.fromString(auth.getStringExtra("state")));

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                Pages.weChatAnswer(new SendAuth.Resp())).setup().get();
        assertEquals(myWebViewActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }
}
