package com.evdatix.latihansoalsma.data;

import java.io.Serializable;

public class ChapterInfo implements Serializable {
    public Integer order;
    public String code;
    public String name;

    /**
     * Counters start at zero, not null, so they can be added to without a check.
     */
    public Integer answeredCount = 0;
    public Integer correctCount = 0;

    public boolean locked = false;

}
