/*
 * Stand-in for the rewarded-video ad network (LevelPlay mediation), which is not served here.
 */
package com.unity3d.mediation;

public class LevelPlayAdError {
    private final String message;

    public LevelPlayAdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
