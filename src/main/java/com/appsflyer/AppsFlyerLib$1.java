/*
 * Callback for s.b that merges the returned entries into the attribution map it was built with,
 * saves that map as JSON under "deeplinkAttribution" through AppsFlyerLib.ˎ while the weakly held
 * Context is still alive, then passes the map to access$7900; the error path saves and forwards
 * the message instead.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements s.b {
    private AppsFlyerLib appsFlyerLib;
    private Map attributionData;
    private WeakReference contextRef;

    AppsFlyerLib$1(AppsFlyerLib lib, Map map, WeakReference reference) {
        this.appsFlyerLib = lib;
        this.attributionData = map;
        this.contextRef = reference;
    }

    @Override
    public final void ॱ(Map<String, String> map) {
        // Mutates the map passed in; incoming keys overwrite existing ones of the same name.
        for (String key : map.keySet()) {
            this.attributionData.put(key, map.get(key));
        }
        saveDeeplinkAttribution(this.attributionData);
        AppsFlyerLib.access$7900(this.attributionData);
    }

    @Override
    public final void ॱ(String errorMessage) {
        // When ͺ is null, the error path neither saves nor reports anything.
        if (AppsFlyerLib.ͺ != null) {
            saveDeeplinkAttribution(this.attributionData);
            AppsFlyerLib.ͺ.onAttributionFailure(errorMessage);
        }
    }

    // Stores the attribution data as JSON while the context is still alive.
    private void saveDeeplinkAttribution(Map<String, String> attributionData) {
        Context context = (Context) this.contextRef.get();
        // If the Context has been collected, saving is skipped without notice.
        if (context != null) {
            String deeplinkAttribution = new JSONObject(attributionData).toString();
            AppsFlyerLib.ˎ(context, "deeplinkAttribution", deeplinkAttribution);
        }
    }
}
