/*
 * Wraps Firebase Analytics event logging and the push-message topic subscription in static
 * methods. initialize must run before any event method, because each one calls logEvent on
 * mFirebaseAnalytics, which stays null until then. setEnableRemotePush uses FirebaseMessaging
 * directly and does not depend on it.
 */
package jp.co.fenvetix.sumikkogurashi.sumisumi;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseManager {

    private static AppActivity mActivity;
    /**
     * Analytics instance shared by all event methods; set only in initialize.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    public static final String TAG = "FirebaseManager";

    /**
     * メンバ変数が初期化される
     *
     * @param activity アクティビティ
     */
    public static void initialize(AppActivity activity) {

        Log.d(TAG,"initialize: start");

        mActivity = activity;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * firebaseのリモート通知の許可、不許可を設定
     *
     * @param isEnable true: 許可
     */
    public static void setEnableRemotePush(boolean isEnable){

        // Subscribing to or unsubscribing from the "sumisumi" topic is asynchronous; the outcome
        // is only logged, and the caller gets no result.
        if(isEnable){
            FirebaseMessaging.getInstance().subscribeToTopic("sumisumi")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (!task.isSuccessful()) {
                                Log.d(TAG, "subscribeToTopic:failed", task.getException());
                            } else {
                                Log.d(TAG, "subscribeToTopic:success");
                            }
                        }
                    });
        }else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("sumisumi")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (!task.isSuccessful()) {
                                Log.d(TAG, "unsubscribeFromTopic:failed", task.getException());
                            } else {
                                Log.d(TAG, "unsubscribeFromTopic:success");
                            }
                        }
                    });
        }
    }

    /**
     * Logs an event with the caller's name and the consume amount stored as an int under the
     * CURRENCY parameter key.
     */
    public static void commodityEvent(final String eventName, int consume) {

        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.CURRENCY, consume);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Same layout as commodityEvent, but with the fixed name "buy_coin" and the price as the
     * value.
     */
    public static void buyCoinEvent(int price) {

        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.CURRENCY, price);
        mFirebaseAnalytics.logEvent("buy_coin", bundle);
    }

    /**
     * Passing null logs the event with no parameters; the other parameterless methods below do the
     * same.
     */
    public static void serialGachaEvent() {
            mFirebaseAnalytics.logEvent("buy_10ren_gacha",null);
    }

    public static void boxEvent() {
        mFirebaseAnalytics.logEvent("buy_box_gacha",null);
    }

    public static void shareByRecordEvent() {
        mFirebaseAnalytics.logEvent("share_by_record",null);
    }

    public static void shareByStageEvent() {
        mFirebaseAnalytics.logEvent("share_by_stage",null);
    }

    public static void shareByScoreEvent() {
        mFirebaseAnalytics.logEvent("share_by_score",null);
    }

    public static void shareByEnergyEvent() {
        mFirebaseAnalytics.logEvent("share_by_energy",null);
    }

    public static void watchVideoEvent() {
        mFirebaseAnalytics.logEvent("get_energy_by_watch_video_ad",null);
    }

    public static void sumiLevelUpEvent() {
        mFirebaseAnalytics.logEvent("chara_levelup",null);
    }

    /**
     * The stage number goes under the LEVEL parameter; dinnerLevelVictoryEvent below differs only
     * in the event name.
     */
    public static void levelVictoryEvent(int stageNo) {

        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.LEVEL, stageNo);
        mFirebaseAnalytics.logEvent("level_achieved", bundle);
    }

    public static void dinnerLevelVictoryEvent(int stageNo) {

        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.LEVEL, stageNo);
        mFirebaseAnalytics.logEvent("dinner_level_achieved", bundle);
    }

    public static void inAppMessagingStartUpEvent() {
        mFirebaseAnalytics.logEvent("iam_start_up",null);
    }

    public static void inAppMessagingStageClearEvent() {
        mFirebaseAnalytics.logEvent("iam_stage_clear",null);
    }

    public static void inAppMessagingStageFailedEvent() {
        mFirebaseAnalytics.logEvent("iam_stage_failed",null);
    }

}
