/*
 * Turns the Twitter composer's upload result broadcast into a native callback: true for
 * UPLOAD_SUCCESS, false for any other action.
 */
package jp.co.fenvetix.sumikkogurashi.sumisumi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TwitterComposerResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        Log.d("TCResultReceiver", "onReceive: start");
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {

            Log.d("TCResultReceiver", "onReceive: success");

            nativeTwitterShareWithResultCallback(true);

        } else {

            // Only an explicit UPLOAD_FAILURE also logs the user out; other actions just report
            // false.
            if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
                AppActivity.twitterLogout();
            }

            Log.d("TCResultReceiver", "onReceive: failure");

            nativeTwitterShareWithResultCallback(false);
        }
    }
    public static native void nativeTwitterShareWithResultCallback(boolean result);
}
