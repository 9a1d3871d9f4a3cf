package cn.calvetix.bbs.perfectstoryapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as a launcher would, and prints what its screen shows.
 * Not a test of the suite: run it with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("== " + app.getPackageManager().getApplicationLabel(app.getApplicationInfo()) + " started ==");
        System.out.println("screen:      " + screen.getClass().getName() + " \"" + screen.getTitle() + "\"");
        System.out.println("WebView URL: " + Pages.loadedUrl(screen));
        System.out.println("last asked:  " + String.join(", ", shadowOf(screen).getLastRequestedPermission().requestedPermissions));
    }
}
