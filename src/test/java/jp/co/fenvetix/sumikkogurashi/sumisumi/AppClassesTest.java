/*
 * Checks four AppActivity services on Robolectric, each test starting from the activity
 * LaunchedApp launches: scheduling, firing and cancelling a local notification; the web page
 * handing back a URL of the app's scheme; Twitter upload results; and audio focus. Each test calls
 * AppActivity's static entry points, then reads the effect back from a Robolectric shadow or from
 * the calls GameSide recorded.
 */
package jp.co.fenvetix.sumikkogurashi.sumisumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.twitter.sdk.android.core.TwitterCore;

import java.util.List;

import jp.co.fenvetix.sumikkogurashi.sumisumi.host.GameSide;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

public class AppClassesTest extends LaunchedApp {
    @Test
    public void localNotificationIsScheduledPostedAndCancelled() {
        // requestNotificationPermission is expected to ask for POST_NOTIFICATIONS and nothing
        // else; comparing as lists also fails on any extra permission.
        AppActivity.requestNotificationPermission();
        assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS),
                List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The clock is read before scheduling; a delay of 60 must trigger 60000 ms later, with
        // 1000 ms allowed for time passing between this line and the call.
        long now = ShadowSystem.currentTimeMillis();
        AppActivity.showLocalNotification("Come back", 60, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(now + 60000, alarm.triggerAtTime, 1000);
        // Keeps the intent the alarm would fire, so the test can deliver it by hand after the
        // alarm is cancelled.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        AppActivity.cancelLocalNotification(1);
        // cancelLocalNotification(1) must match the alarm scheduled under id 1, leaving none
        // scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Both broadcasts, the saved alarm intent for id 1 and one built by hand for id 3, reach
        // LocalNotificationReceiver once idle runs the main looper.
        app.sendBroadcast(fired);
        app.sendBroadcast(new Intent(app, LocalNotificationReceiver.class).putExtra("notification_id", 3).putExtra("message", "Roll again"));
        idle();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(notifications).getNotification(1);
        assertEquals("channel_1", posted.getChannelId());
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification must open AppActivity.
        assertEquals(AppActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // Id 3 yields "channel_3", the second channel StartTest shows AppActivity creating.
        assertEquals("channel_3", shadowOf(notifications).getNotification(3).getChannelId());
    }

    @Test
    public void webViewHandsBackAUrlOfTheAppsScheme() {
        // openSMWebView must start SMWebViewActivity for a result; Robolectric only records that
        // start, so the test builds the activity itself from the recorded intent.
        AppActivity.openSMWebView("https://example.com/page");
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SMWebViewActivity.class.getName(), opened.intent.getComponent().getClassName());
        SMWebViewActivity webActivity = Robolectric.buildActivity(SMWebViewActivity.class, opened.intent).setup().get();
        // The WebView is the content frame's only child, since SMWebViewActivity passes it
        // straight to setContentView.
        WebView webView = (WebView) ((ViewGroup) webActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());

        // An https link returns false, so the WebView loads it and the page stays open.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/next"));
        assertFalse(webActivity.isFinishing());
        // A sumisumi link is taken over: true is returned and the page finishes with RESULT_OK and
        // the URL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "sumisumi://stage/3"));
        assertTrue(webActivity.isFinishing());

        // Hands the web page's result code and intent to AppActivity as the answer to its request.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(webActivity).getResultCode(), shadowOf(webActivity).getResultIntent());
        // The URL is handed out once; the next read returns the empty string.
        assertEquals("sumisumi://stage/3", AppActivity.getOpenedSchemeUrl());
        assertEquals("", AppActivity.getOpenedSchemeUrl());
    }

    @Test
    public void tweetUploadFailureLogsOutAndSuccessKeepsTheSession() {
        // A session is set first so the failure case has one to clear.
        TwitterCore.SessionManager<Object> sessions = TwitterCore.getInstance().getSessionManager();
        sessions.setActiveSession("session");
        // Upload results arrive as broadcasts with these actions; idle lets the registered
        // receiver run before each check.
        app.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS"));
        idle();
        assertEquals("session", sessions.getActiveSession());
        app.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE"));
        idle();
        assertNull(sessions.getActiveSession());
        // Success reports true and failure false to the game, in the order the broadcasts were
        // sent.
        assertEquals(List.of("nativeTwitterShareWithResultCallback(true)", "nativeTwitterShareWithResultCallback(false)"), GameSide.heard);
    }

    @Test
    public void otherMusicStopsWhenTheGameTakesAudioFocus() {
        AudioManager audioManager = app.getSystemService(AudioManager.class);
        // Other music is marked active, then the app is launched again so a new AppActivity starts
        // with music playing.
        shadowOf(audioManager).setIsMusicActive(true);
        launch();
        assertTrue(AppActivity.isMusicActive());

        // stopOtherMusic requests audio focus, after which isMusicActive must report false.
        AppActivity.stopOtherMusic();
        assertFalse(AppActivity.isMusicActive());
        // Simulates the game losing focus through the listener passed with that request;
        // isMusicActive then reports other music again.
        shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(AppActivity.isMusicActive());
    }
}
