package com.evdatix.latihansoalsma.data;

import java.io.Serializable;
import java.util.HashMap;

public class ProgressSummary implements Serializable {
    public String code;
    public String name;
    public Integer total = 0;
    public Integer correct = 0;

    /**
     * Per-level counts keyed by the Integer level.
     */
    public HashMap<Integer, ChapterInfo> details = new HashMap<Integer, ChapterInfo>();
}
