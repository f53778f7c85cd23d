/*
 * Plain holder for one row of the ua activity table, filled by loadRecords; time is the stored
 * seconds value read as text.
 */
package com.evdatix.latihansoalsma.data;

public class UserActivityRecord {
    public Integer recordId;
    public Integer type;
    public Integer category;
    public String message1;
    public String message2;
    public String message3;
    public String message4;

    public Integer result;
    public Integer flag;
    public String time;
}
