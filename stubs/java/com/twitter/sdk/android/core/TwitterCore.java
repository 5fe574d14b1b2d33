/*
 * Stand-in for the Twitter SDK's sign-in (not served here): its session manager holds the active
 * session and clears it.
 */
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore instance = new TwitterCore();
    private final SessionManager<Object> sessionManager = new SessionManager<>();

    public static TwitterCore getInstance() {
        return instance;
    }

    public SessionManager<Object> getSessionManager() {
        return sessionManager;
    }

    public static class SessionManager<T> {
        private T activeSession;

        public T getActiveSession() {
            return activeSession;
        }

        public void setActiveSession(T session) {
            activeSession = session;
        }

        public void clearActiveSession() {
            activeSession = null;
        }
    }
}
