/*
 * Stand-in for the rewarded-video ad network (LevelPlay mediation), which is not served here: the
 * user segment, kept as it was set.
 */
package com.unity3d.mediation.segment;

import java.util.LinkedHashMap;
import java.util.Map;

public class LevelPlaySegment {
    public String segmentName;
    public boolean paying;
    public final Map<String, String> custom = new LinkedHashMap<>();

    public void setSegmentName(String name) {
        segmentName = name;
    }

    public void setPaying(boolean isPaying) {
        paying = isPaying;
    }

    public void setCustom(String key, String value) {
        custom.put(key, value);
    }
}
