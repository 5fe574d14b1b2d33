/*
 * Checks the app's first start: the launcher intent must name AppActivity, and creating it must
 * set up channel_1 and channel_3 with names and descriptions from string resources and send
 * setActivity() to the game side as its only call.
 */
package jp.co.fenvetix.sumikkogurashi.sumisumi;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.List;

import jp.co.fenvetix.sumikkogurashi.sumisumi.host.GameSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensAppActivityWhichCreatesTheChannels() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the manifest's launcher entry points at AppActivity before building it.
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        // GameSide.heard is static and may hold calls from earlier tests, so it is cleared just
        // before setup.
        GameSide.heard.clear();
        Robolectric.buildActivity(AppActivity.class, launch).setup();

        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        NotificationChannel channel1 = notificationManager.getNotificationChannel("channel_1");
        assertEquals(app.getString(R.string.channel_clover_name), channel1.getName());
        assertEquals(app.getString(R.string.channel_clover_desc), channel1.getDescription());
        NotificationChannel channel3 = notificationManager.getNotificationChannel("channel_3");
        assertEquals(app.getString(R.string.channel_sumikoro_name), channel3.getName());
        assertEquals(app.getString(R.string.channel_sumikoro_desc), channel3.getDescription());
        assertEquals(List.of("setActivity()"), GameSide.heard);
    }
}
