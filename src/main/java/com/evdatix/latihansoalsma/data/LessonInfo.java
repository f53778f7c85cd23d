package com.evdatix.latihansoalsma.data;

import java.io.Serializable;
import java.util.ArrayList;

public class LessonInfo implements Serializable {
    public ArrayList<String> questions;
    public Integer sequence;
    public Integer level;
    public Integer points;
    public String name;
    public String note;
    public String description;
    public String path;
    public String key;

    public LessonInfo() {
        this.questions = new ArrayList();
    }
}
