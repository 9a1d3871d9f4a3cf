/*
 * Delivers a client id to PushIntentService the way the push SDK does, under
 * GTIntentService.EXTRA_CLIENT_ID, and passes once the service has logged that id.
 */
package cn.calvetix.bbs.perfectstoryapp;

import android.content.Intent;

import com.igexin.sdk.GTIntentService;

import cn.calvetix.bbs.perfectstoryapp.service.PushIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushIntentServiceTest {

    @Test
    public void clientIdFromPushSdkIsLogged() throws Exception {
        Intent delivery = new Intent(RuntimeEnvironment.getApplication(), PushIntentService.class)
                .putExtra(GTIntentService.EXTRA_CLIENT_ID, "cid-42");
        // IntentService hands the intent to onHandleIntent through its own handler rather than
        // within startCommand, so the check below polls the log instead of asserting at once.
        Robolectric.buildService(PushIntentService.class, delivery).create().startCommand(0, 1);
        Pages.idleUntil(() -> Pages.logged("GTIntentService", "onReceiveClientId -> clientid = cid-42"));
    }
}
