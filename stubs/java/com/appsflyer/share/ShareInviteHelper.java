/*
 * Stand-in for the invite-link service (the SDK is not served here): hands out a link generator
 * for this app.
 */
package com.appsflyer.share;

import android.content.Context;

public class ShareInviteHelper {
    public static LinkGenerator generateInviteUrl(Context context) {
        return new LinkGenerator(context.getPackageName());
    }
}
