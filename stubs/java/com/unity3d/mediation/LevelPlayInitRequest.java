/*
 * Stand-in for the rewarded-video ad network (LevelPlay mediation), which is not served here.
 */
package com.unity3d.mediation;

public class LevelPlayInitRequest {
    public final String appKey;
    public final String userId;

    private LevelPlayInitRequest(String appKey, String userId) {
        this.appKey = appKey;
        this.userId = userId;
    }

    public static class Builder {
        private final String appKey;
        private String userId;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest(appKey, userId);
        }
    }
}
