/*
 * Base class for the Robolectric tests: before each test it launches AppActivity from the
 * manifest's launcher intent and empties GameSide.heard, so each test sees only calls made after
 * setup. Subclasses use idle to run work waiting on the main looper and joinThreadsStartedBy to
 * wait for threads their calls start.
 */
package jp.co.fenvetix.sumikkogurashi.sumisumi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import jp.co.fenvetix.sumikkogurashi.sumisumi.host.GameSide;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Each test starts with AppActivity opened from the manifest's launcher entry. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(AppActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        activity = controller.get();
        // Cleared after setup, so calls AppActivity makes while launching are left out of each
        // test's list.
        GameSide.heard.clear();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the call, then waits for the threads it started. */
    protected static void joinThreadsStartedBy(Runnable call) throws InterruptedException {
        // Snapshots the threads alive before the call; each new thread seen afterwards is joined
        // for up to 5000 ms, and one that has already ended returns at once.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        call.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(5000);
            }
        }
    }
}
