/*
 * Stand-in for the invite-link service's link generator (the SDK is not served here). It answers
 * with an invite link for this app that carries the campaign, channel and referrer it was given.
 */
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;

import com.appsflyer.CreateOneLinkHttpTask;

public class LinkGenerator {
    private final String packageName;
    private String campaign;
    private String channel;
    private String referrerName;

    LinkGenerator(String packageName) {
        this.packageName = packageName;
    }

    public LinkGenerator setCampaign(String campaign) {
        this.campaign = campaign;
        return this;
    }

    public LinkGenerator setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public LinkGenerator setReferrerName(String referrerName) {
        this.referrerName = referrerName;
        return this;
    }

    public void generateLink(Context context, CreateOneLinkHttpTask.ResponseListener listener) {
        listener.onResponse(new Uri.Builder().scheme("https").authority("invite.invalid")
                .appendQueryParameter("app", packageName)
                .appendQueryParameter("c", campaign)
                .appendQueryParameter("af_channel", channel)
                .appendQueryParameter("af_referrer_name", referrerName)
                .build().toString());
    }
}
