/*
 * Stand-in for the game's C++ side (the Cocos2d-x engine and the game, which are not rebuilt
 * here): Robolectric shadows of the native methods of AppActivity, BillingManager and
 * TwitterComposerResultReceiver, listed in robolectric.properties. They answer setActivity and
 * getLocalizedString (the key comes back), and record every call with its arguments, in order, in
 * heard, such as "nativeCopyFileCallback(0)".
 */
package jp.co.fenvetix.sumikkogurashi.sumisumi.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.fenvetix.sumikkogurashi.sumisumi.AppActivity;
import jp.co.fenvetix.sumikkogurashi.sumisumi.BillingManager;
import jp.co.fenvetix.sumikkogurashi.sumisumi.TwitterComposerResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBroadcastReceiver;

public class GameSide {
    public static final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    static void hear(String method, Object... args) {
        String list = Arrays.deepToString(args);
        heard.add(method + "(" + list.substring(1, list.length() - 1) + ")");
    }

    @Implements(AppActivity.class)
    public static class AppActivityNatives extends ShadowActivity {
        @Implementation
        public void setActivity() {
            hear("setActivity");
        }

        @Implementation
        public static String getLocalizedString(String key) {
            return key;
        }

        @Implementation
        public static void nativeLoginCallback(String token) {
            hear("nativeLoginCallback", token);
        }

        @Implementation
        public static void nativeLogoutCallback() {
            hear("nativeLogoutCallback");
        }

        @Implementation
        public static void nativeRefreshCallback() {
            hear("nativeRefreshCallback");
        }

        @Implementation
        public static void nativeFriendInviteUrlCallback(String url) {
            hear("nativeFriendInviteUrlCallback", url);
        }

        @Implementation
        public static void nativeCopyFileCallback(int resultID) {
            hear("nativeCopyFileCallback", resultID);
        }

        @Implementation
        public static void nativeIronSourceVideoAvailableChangedCallback(boolean isAvailable) {
            hear("nativeIronSourceVideoAvailableChangedCallback", isAvailable);
        }

        @Implementation
        public static void nativeOnIronSourceVideoOpenCallback() {
            hear("nativeOnIronSourceVideoOpenCallback");
        }

        @Implementation
        public static void nativeOnIronSourceVideoCompletedCallback() {
            hear("nativeOnIronSourceVideoCompletedCallback");
        }

        @Implementation
        public static void nativeOnIronSourceVideoReceiveRewardCallback() {
            hear("nativeOnIronSourceVideoReceiveRewardCallback");
        }

        @Implementation
        public static void nativeIronSourceOnRewardedVideoAdShowFailedCallback(String str) {
            hear("nativeIronSourceOnRewardedVideoAdShowFailedCallback", str);
        }

        @Implementation
        public static void nativeRemoveDirectoryCallback(boolean isSuccess) {
            hear("nativeRemoveDirectoryCallback", isSuccess);
        }
    }

    @Implements(BillingManager.class)
    public static class BillingManagerNatives {
        @Implementation
        public static void nativePurchaseCallback(int result, String purchaseData, String signature) {
            hear("nativePurchaseCallback", result, purchaseData, signature);
        }

        @Implementation
        public static void nativeSetUnConsumedItemCallback(boolean result, String[] unConsumedItemList) {
            hear("nativeSetUnConsumedItemCallback", result, unConsumedItemList);
        }

        @Implementation
        public static void saveReceipt(String consumeSu, String originalJson, String signature) {
            hear("saveReceipt", consumeSu, originalJson, signature);
        }

        @Implementation
        public static void nativeGooglePlayPassCallback(boolean isPlayPass) {
            hear("nativeGooglePlayPassCallback", isPlayPass);
        }
    }

    @Implements(TwitterComposerResultReceiver.class)
    public static class TwitterComposerResultReceiverNatives extends ShadowBroadcastReceiver {
        @Implementation
        public static void nativeTwitterShareWithResultCallback(boolean result) {
            hear("nativeTwitterShareWithResultCallback", result);
        }
    }
}
