/*
 * Serializable record for one level of a lesson's drill: the coins and points earned (both start
 * at zero), and whether every answer was correct.
 */
package com.evdatix.latihansoalsma.data;

import java.io.Serializable;

public class ChapterInfo implements Serializable {
    public Integer level;
    public String lessonId;
    public String drillType;

    public Integer coins = 0;
    public Integer points = 0;

    public boolean allCorrect = false;

}
