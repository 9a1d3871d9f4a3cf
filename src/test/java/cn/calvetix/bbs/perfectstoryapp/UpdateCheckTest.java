/*
 * Sets up myWebViewActivity, whose update check these tests drive through a MockWebServer that
 * SpUtil saves as backup domain 1. serve chooses the is_hot flag of the JSON answer. Each test
 * then idles the main looper until the check logs under UpdateData.LogKey or shows a toast, and
 * inspects what it left behind: stored addresses, an alert dialog or a started download intent.
 * The server is started before and shut down after every test, so its address differs per test and
 * must be read from server.url.
 */
package cn.calvetix.bbs.perfectstoryapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.calvetix.bbs.perfectstoryapp.update.SpUtil;
import cn.calvetix.bbs.perfectstoryapp.update.UpdateData;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The update check that the main page starts: the default domain can't be reached here, so it falls back to the stored backup domain. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Serves one JSON answer whose is_hot field is the given flag; every other field is fixed, so
     * tests can compare stored values against it. Only the exact path /index/index/get_content
     * gets the body, and any other path, including one under /moved, gets 404. Saving the server
     * root as SqBASE_URL1 points backup domain 1 at it.
     */
    private void serve(final String isHot) {
        final String body = "{\"data\":{\"is_hot\":\"" + isHot + "\",\"ver\":\"2.0\",\"androidurl\":\"http://down.example/app.apk\","
                + "\"wel_url\":\"http://m.new.example\",\"update_url0\":\"http://u0.example/\",\"update_url1\":\"http://u1.example/\","
                + "\"update_url2\":\"http://u2.example/\",\"update_url3\":\"http://u3.example/\",\"update_url4\":\"http://u4.example/\","
                + "\"imgsrc\":[\"http://img.example/1.png\",\"http://img.example/2.png\"]}}";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals("/index/index/get_content")
                        ? new MockResponse().setBody(body) : new MockResponse().setResponseCode(404);
            }
        });
        SpUtil.spSave(context, UpdateData.SqBASE_URL1, server.url("/").toString());
    }

    private static void idleUntilLogged(final String message) throws InterruptedException {
        Pages.idleUntil(() -> Pages.logged(UpdateData.LogKey, message));
    }

    @Test
    public void hotUpdateStoresNewAddressesAndAsksForRestart() throws Exception {
        serve("1");
        Robolectric.buildActivity(myWebViewActivity.class).setup();
        idleUntilLogged("存在热更新");

        // After the check, each key holds a value from the body: SqBASE_URL1 held the server root
        // before and now holds update_url1, so the old address is replaced.
        assertEquals("http://m.new.example", SpUtil.spGet(context, UpdateData.SqApplicationBaseUrl, ""));
        assertEquals("http://u1.example/", SpUtil.spGet(context, UpdateData.SqBASE_URL1, ""));
        assertEquals("http://u4.example/", SpUtil.spGet(context, UpdateData.SqBASE_URL4, ""));
        // The two imgsrc entries are stored as one string, joined by a comma without spaces.
        assertEquals("http://img.example/1.png,http://img.example/2.png", SpUtil.spGet(context, UpdateData.SqGuideImgs, ""));
        assertEquals("2.0", SpUtil.spGet(context, UpdateData.SqVersionNumber, ""));
        // getLatestAlertDialog returns the most recent alert dialog shown during the test.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("存在更新,正在为您下载资源,重启app后有效", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void newVersionOpensDownloadPageAfterTwoSeconds() throws Exception {
        serve("0");
        // the first backup domain answers 404, so the check goes on to the next one
        SpUtil.spSave(context, UpdateData.SqBASE_URL2, SpUtil.spGet(context, UpdateData.SqBASE_URL1, ""));
        // Backup 1 now points under /moved, which the dispatcher answers with 404, while the
        // working server root sits in backup 2.
        SpUtil.spSave(context, UpdateData.SqBASE_URL1, server.url("/moved").toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        // a device whose only browser is not the legacy com.android.browser
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browse");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // With activity checking on, startActivity fails for an intent that no activity resolves,
        // so the download intent must match the browser registered above with its http VIEW
        // filter.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        myWebViewActivity page = Robolectric.buildActivity(myWebViewActivity.class).setup().get();
        idleUntilLogged("存在更新");
        // When the update is logged, no activity has been started yet, so the download page opens
        // later rather than together with the log.
        assertNull(shadowOf(page).getNextStartedActivity());

        // Moves the main looper's clock two seconds ahead and runs whatever was posted with a
        // delay up to then; the download intent is started within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent download = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://down.example/app.apk", download.getDataString());
    }

    @Test
    public void allDomainsFailingToasts() throws Exception {
        // With no serve call, no stored backup points at the running server; the test only waits
        // until ShadowToast has recorded a toast shown with this text.
        Robolectric.buildActivity(myWebViewActivity.class).setup();
        Pages.idleUntil(() -> ShadowToast.showedToast("获取更新数据失败"));
    }
}
