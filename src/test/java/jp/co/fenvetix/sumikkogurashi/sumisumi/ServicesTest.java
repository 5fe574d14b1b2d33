/*
 * Checks AppActivity's and FirebaseManager's calls into the ad, attribution, messaging, analytics
 * and crash-reporting libraries by reading back what those classes hold: IronSource and LevelPlay
 * settings, FirebaseMessaging topics, FirebaseAnalytics events and FirebaseCrashlytics keys.
 * Results meant for the game are read from GameSide.heard.
 */
package jp.co.fenvetix.sumikkogurashi.sumisumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.mediation.LevelPlay;

import java.util.List;
import java.util.Map;

import jp.co.fenvetix.sumikkogurashi.sumisumi.host.GameSide;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ServicesTest extends LaunchedApp {
    @Test
    public void rewardedVideoPlaysAfterInit() {
        // Clearing the static mRewardedAd makes the first check run with no ad loaded, so it must
        // report false before init.
        ReflectionHelpers.setStaticField(AppActivity.class, "mRewardedAd", null);
        assertFalse(AppActivity.isIronSourceRewardVideo("Home"));

        // A first argument of 2 marks the segment paying with billingStatus "2"; the second
        // argument becomes the IronSource user id.
        AppActivity.initIronSource(2, "player@example.com");
        assertEquals("sumisumiSegment", LevelPlay.segment.segmentName);
        assertTrue(LevelPlay.segment.paying);
        assertEquals(Map.of("billingStatus", "2"), LevelPlay.segment.custom);
        assertEquals("player@example.com", IronSource.userId);
        // After init an ad must be ready for placement "Home".
        assertTrue(AppActivity.isIronSourceRewardVideo("Home"));

        AppActivity.playIronSourceRewardVideo("Home");
        // Playing fires the open, reward and completed callbacks in that order.
        assertEquals(List.of("nativeOnIronSourceVideoOpenCallback()", "nativeOnIronSourceVideoReceiveRewardCallback()",
                "nativeOnIronSourceVideoCompletedCallback()"), GameSide.heard);

        // With 0 the segment is no longer paying and billingStatus becomes "0".
        AppActivity.initIronSource(0, "player@example.com");
        assertFalse(LevelPlay.segment.paying);
        assertEquals(Map.of("billingStatus", "0"), LevelPlay.segment.custom);
    }

    @Test
    public void lifecycleTellsTheAdSdk() {
        // The launched activity has resumed the ad SDK; pausing the activity must pause it too.
        assertTrue(IronSource.resumed);
        controller.pause();
        assertFalse(IronSource.resumed);
    }

    @Test
    public void inviteLinkCarriesCampaignChannelAndReferrer() {
        AppActivity.getFriendInviteUrl("c1", "ch1", "u1");
        String call = GameSide.heard.get(0);
        // The link is the callback's argument: the text after "nativeFriendInviteUrlCallback(" up
        // to the final closing parenthesis.
        Uri link = Uri.parse(call.substring("nativeFriendInviteUrlCallback(".length(), call.length() - 1));
        // Campaign, channel and referrer arrive as query parameters c, af_channel and
        // af_referrer_name.
        assertEquals("c1", link.getQueryParameter("c"));
        assertEquals("ch1", link.getQueryParameter("af_channel"));
        assertEquals("u1", link.getQueryParameter("af_referrer_name"));
    }

    @Test
    public void remotePushFollowsTheTopic() {
        // Enabling subscribes to topic "sumisumi"; disabling unsubscribes again.
        FirebaseManager.setEnableRemotePush(true);
        assertTrue(FirebaseMessaging.getInstance().topics.contains("sumisumi"));
        FirebaseManager.setEnableRemotePush(false);
        assertFalse(FirebaseMessaging.getInstance().topics.contains("sumisumi"));
    }

    @Test
    public void everyEventIsLoggedWithItsParameters() {
        List<String> events = FirebaseAnalytics.getInstance(app).events;
        // Cleared first so events logged during launch or by earlier tests are not counted.
        events.clear();
        FirebaseManager.commodityEvent("use_coin", 30);
        FirebaseManager.buyCoinEvent(120);
        FirebaseManager.serialGachaEvent();
        FirebaseManager.boxEvent();
        FirebaseManager.shareByRecordEvent();
        FirebaseManager.shareByStageEvent();
        FirebaseManager.shareByScoreEvent();
        FirebaseManager.shareByEnergyEvent();
        FirebaseManager.watchVideoEvent();
        FirebaseManager.sumiLevelUpEvent();
        FirebaseManager.levelVictoryEvent(7);
        FirebaseManager.dinnerLevelVictoryEvent(8);
        FirebaseManager.inAppMessagingStartUpEvent();
        FirebaseManager.inAppMessagingStageClearEvent();
        FirebaseManager.inAppMessagingStageFailedEvent();
        // Each event appears as its name, followed by its Bundle when it has parameters: amounts
        // go under currency and levels under level.
        assertEquals(List.of("use_coin Bundle[{currency=30}]", "buy_coin Bundle[{currency=120}]", "buy_10ren_gacha",
                "buy_box_gacha", "share_by_record", "share_by_stage", "share_by_score", "share_by_energy",
                "get_energy_by_watch_video_ad", "chara_levelup", "level_achieved Bundle[{level=7}]",
                "dinner_level_achieved Bundle[{level=8}]", "iam_start_up", "iam_stage_clear", "iam_stage_failed"), events);
    }

    @Test
    public void crashKeysReachCrashReporting() {
        // The user id and the int and string custom keys reach Crashlytics unchanged.
        AppActivity.setCrashlyticsUserIdentifier("u1");
        AppActivity.setCrashlyticsLogInt("stage", 3);
        AppActivity.setCrashlyticsLogString("mode", "dinner");
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        assertEquals("u1", crashlytics.userId);
        assertEquals(3, crashlytics.customKeys.get("stage"));
        assertEquals("dinner", crashlytics.customKeys.get("mode"));
    }
}
