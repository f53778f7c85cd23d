/*
 * Serializable coin and point totals for one lesson and drill type, split into ChapterInfo entries
 * per level.
 */
package com.evdatix.latihansoalsma.data;

import java.io.Serializable;
import java.util.HashMap;

public class ProgressSummary implements Serializable {
    public String lessonId;
    public String drillType;
    public Integer coins = 0;
    public Integer points = 0;

    /**
     * Per-level sums keyed by the Integer level.
     */
    public HashMap<Integer, ChapterInfo> levels = new HashMap<Integer, ChapterInfo>();
}
