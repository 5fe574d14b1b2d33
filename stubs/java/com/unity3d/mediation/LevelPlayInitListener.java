/*
 * Stand-in for the rewarded-video ad network (LevelPlay mediation), which is not served here.
 */
package com.unity3d.mediation;

public interface LevelPlayInitListener {
    void onInitSuccess(LevelPlayConfiguration configuration);

    void onInitFailed(LevelPlayInitError error);
}
