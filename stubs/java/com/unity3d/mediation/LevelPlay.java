/*
 * Stand-in for the rewarded-video ad network (LevelPlay mediation), which is not served here.
 * Initialisation always succeeds; the segment and the init request are kept where a run can read
 * them.
 */
package com.unity3d.mediation;

import android.content.Context;

import com.unity3d.mediation.segment.LevelPlaySegment;

public class LevelPlay {
    public static LevelPlaySegment segment;
    public static LevelPlayInitRequest initRequest;

    public static void setSegment(LevelPlaySegment levelPlaySegment) {
        segment = levelPlaySegment;
    }

    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        initRequest = request;
        listener.onInitSuccess(new LevelPlayConfiguration());
    }
}
