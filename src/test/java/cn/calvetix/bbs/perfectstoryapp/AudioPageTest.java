/*
 * Robolectric tests for MusicBroadcastBackgroundActivity, the page opened for play links. Each
 * test starts a MockWebServer and builds the page with PLAY_URL as its "url" extra. open passes a
 * link to the page's web view client and returns whether the client took it over. The tests cover
 * the hand-off between the main page and the audio page, the wake lock, permissions, offline cache
 * mode, and WeChat and Alipay payment links whose result pages point at the server.
 */
package cn.calvetix.bbs.perfectstoryapp;

import static cn.calvetix.bbs.perfectstoryapp.Pages.idleUntil;
import static cn.calvetix.bbs.perfectstoryapp.Pages.loadedUrl;
import static cn.calvetix.bbs.perfectstoryapp.Pages.tbsWebView;
import static cn.calvetix.bbs.perfectstoryapp.Pages.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebSettings;

import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import cn.calvetix.bbs.perfectstoryapp.wxapi.WXPayEntryActivity;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AudioPageTest {
    private static final String PLAY_URL = "http://m.portal.example/play.php?id=7";
    private final MockWebServer server = new MockWebServer();
    private MusicBroadcastBackgroundActivity audio;

    @Before
    public void openAudioPage() throws Exception {
        server.start();
        audio = Robolectric.buildActivity(MusicBroadcastBackgroundActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicBroadcastBackgroundActivity.class)
                        .putExtra("url", PLAY_URL)).setup().get();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private boolean open(String url) {
        return audio.myWebViewClient.shouldOverrideUrlLoading(tbsWebView(audio), url);
    }

    private String text(int id) {
        return audio.getString(id);
    }

    @Test
    public void playLinkOnMainPageOpensAudioPageThatHandsOtherPagesBack() {
        myWebViewActivity main = Robolectric.buildActivity(myWebViewActivity.class).setup().get();
        main.myWebViewClient.onPageStarted(tbsWebView(main), PLAY_URL, null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicBroadcastBackgroundActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PLAY_URL, started.getStringExtra("url"));
        MusicBroadcastBackgroundActivity page = Robolectric.buildActivity(MusicBroadcastBackgroundActivity.class, started).setup().get();
        assertEquals(PLAY_URL, loadedUrl(page));

        page.myWebViewClient.onPageStarted(tbsWebView(page), "http://m.portal.example/forum.php", null);
        assertTrue(shadowOf(page).isTaskMovedToBack());
        assertEquals("http://m.portal.example/forum.php", loadedUrl(main));
    }

    @Test
    public void audioPageWithoutUrlFinishesAndReleasesTheWakeLock() {
        ActivityController<MusicBroadcastBackgroundActivity> empty = Robolectric.buildActivity(MusicBroadcastBackgroundActivity.class).setup();
        assertTrue(empty.get().isFinishing());
        empty.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void permissionsAreAskedAtOnceAndChatLinkWithoutTheAppToasts() {
        assertEquals(3, shadowOf(audio).getLastRequestedPermission().requestedPermissions.length);
        assertNull(ShadowToast.getLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(open("mqqwpa://im/chat?chat_type=wpa&uin=10000"));
        assertTrue(ShadowToast.showedToast("您未安装QQ或其他异常"));
    }

    @Test
    public void audioPageLoadsFromCacheWhenOffline() {
        assertEquals(WebSettings.LOAD_DEFAULT, webView(audio).getSettings().getCacheMode());
        ConnectivityManager network = (ConnectivityManager) audio.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        MusicBroadcastBackgroundActivity offline = Robolectric.buildActivity(MusicBroadcastBackgroundActivity.class,
                audio.getIntent()).setup().get();
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView(offline).getSettings().getCacheMode());
    }

    private String order(boolean withPrepayId) throws Exception {
        return "weixinpay://{\"appid\":\"wx1\",\"partnerid\":\"p1\"," + (withPrepayId ? "\"prepayid\":\"wx2024\"," : "")
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\","
                + "\"out_trade_no\":\"T100\",\"successUrl\":\"" + URLEncoder.encode(server.url("/paid").toString(), "utf-8")
                + "\",\"failUrl\":\"" + URLEncoder.encode(server.url("/failed").toString(), "utf-8") + "\"}";
    }

    @Test
    public void weixinPayWithoutWechatOrWithBadOrderLoadsFailPage() throws Exception {
        assertTrue(open(order(true)));
        assertTrue(ShadowToast.showedToast(text(R.string.wxpay_fail_tips_edition_low)));
        assertEquals(server.url("/failed").toString(), loadedUrl(audio));

        // Reloads the play page, so the second fail-URL check sees a new load and not the one left
        // by the first case.
        webView(audio).loadUrl(PLAY_URL);
        assertTrue(open(order(false)));
        assertTrue(ShadowToast.showedToast(text(R.string.wxpay_fail_tips_param_error)));
        assertEquals(server.url("/failed").toString(), loadedUrl(audio));
    }

    /** Pays the order through WeChat (installed by the test) and answers as WeChat would. */
    private void payAndAnswer(int errCode) throws Exception {
        assertTrue(open(order(true)));
        // The pay request must reach the started activity with the order's prepayid, wx2024.
        assertEquals("wx2024", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("prepayid"));
        PayResp answer = new PayResp();
        answer.errCode = errCode;
        Robolectric.buildActivity(WXPayEntryActivity.class, Pages.weChatAnswer(answer)).setup();
    }

    @Test
    public void weixinPayAnswersReachThePage() throws Exception {
        Pages.installWeChat();
        server.enqueue(new MockResponse().setBody("ok"));

        payAndAnswer(0);
        // Blocks for up to ten seconds while waiting for the notify POST.
        RecordedRequest notify = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST", notify.getMethod());
        assertEquals("out_trade_no=T100", notify.getBody().readUtf8());
        assertEquals(server.url("/paid").toString(), loadedUrl(audio));
        assertTrue(ShadowToast.showedToast(text(R.string.pay_success)));

        // Gives the web view back history, so the cancel case can be checked by counting goBack
        // calls.
        shadowOf(webView(audio)).setCanGoBack(true);
        payAndAnswer(-2);
        assertTrue(ShadowToast.showedToast(text(R.string.pay_fail_cancel)));
        assertEquals(1, shadowOf(webView(audio)).getGoBackInvocations());

        payAndAnswer(-1);
        assertTrue(ShadowToast.showedToast(text(R.string.pay_fail)));
        assertEquals(server.url("/failed").toString(), loadedUrl(audio));
    }

    @Test
    public void alipayLinkThatIsNoPaymentLoadsFailPage() throws Exception {
        assertTrue(open("http://m.portal.example/alipay/notpay.php"));
        idleUntil(() -> ShadowToast.showedToast(text(R.string.alipay_fail_tips_analysis_error)));
        assertEquals(text(R.string.pay_result_fail_url), loadedUrl(audio));
    }
}
