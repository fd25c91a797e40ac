// Stand-in for ironSource LevelPlay's IronSourceSegment: holds the segment name and custom values set on it.
package com.ironsource.mediationsdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class IronSourceSegment {
    final Map<String, String> customs = new LinkedHashMap<>();
    String segmentName;

    public void setCustom(String key, String value) {
        customs.put(key, value);
    }

    public void setSegmentName(String name) {
        segmentName = name;
    }
}
