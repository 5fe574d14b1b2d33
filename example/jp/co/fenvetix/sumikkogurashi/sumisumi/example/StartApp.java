/*
 * The start: Android's launcher opens AppActivity, here under Robolectric, with the game's side
 * played by the GameSide stand-in. It prints the notification channels that the app created and
 * every call that the game's side heard.
 */
package jp.co.fenvetix.sumikkogurashi.sumisumi.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import jp.co.fenvetix.sumikkogurashi.sumisumi.AppActivity;
import jp.co.fenvetix.sumikkogurashi.sumisumi.host.GameSide;
import jp.co.fenvetix.sumikkogurashi.sumisumi.host.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

public class StartApp {
    public static void main(String[] args) {
        // Runs only the launch method of Launcher through JUnit, so that RobolectricTestRunner,
        // named by its RunWith annotation, sets up the Android environment before the method runs.
        Result result = new JUnitCore().run(Request.method(Launcher.class, "launch"));
        // A failed assertion or exception inside launch does not escape run; it comes back as a
        // Failure, so its stack trace is printed here.
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit status 0 on success and 1 on any failure lets a shell or build script tell the
        // outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launcher {
        @Test
        public void launch() {
            Context app = RuntimeEnvironment.getApplication();
            // Registered before the activity is built, so calls to the "media" authority resolve
            // from the first moment of setup.
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
            // Asks the package manager for the manifest's launcher entry instead of naming
            // AppActivity, so the printed class is what a launcher would open.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("Launcher opens " + launch.getComponent().getClassName());
            // setup drives the new activity through create, start, resume and becoming visible.
            Robolectric.buildActivity(AppActivity.class, launch).setup();
            // Runs the tasks waiting on the main looper, so their effects are in place before the
            // channels and calls are printed.
            shadowOf(Looper.getMainLooper()).idle();

            for (NotificationChannel channel : app.getSystemService(NotificationManager.class).getNotificationChannels()) {
                System.out.println("Notification channel " + channel.getId() + ": " + channel.getName() + " - " + channel.getDescription());
            }
            // Prints the calls in the order GameSide.heard holds them.
            for (String call : GameSide.heard) {
                System.out.println("Game side heard: " + call);
            }
        }
    }
}
