/*
 * Stand-in for the invite-link service's request task (the SDK is not served here): only the
 * listener that a generated link is handed to.
 */
package com.appsflyer;

public class CreateOneLinkHttpTask {
    public interface ResponseListener {
        void onResponse(String link);

        void onResponseError(String error);
    }
}
