/*
 * Stores one reading as five integers in a comma-separated line. The string constructor and
 * toFileString use the same field order, so a line written out reads back into the same values.
 */
package com.belvotor.batteryleft.data;

import java.util.StringTokenizer;

public class BatteryReading {
    public int fromLevel;
    public int toLevel;
    public int time;
    public int batteryId;
    public int day;

    /**
     * Example: "80,79,312,1,3" gives fromLevel 80, toLevel 79, time 312, batteryId 1, day 3. Fewer
     * than five tokens throws NoSuchElementException, and a non-integer token throws
     * NumberFormatException. StringTokenizer skips empty fields, so "80,,79,..." shifts the values
     * left.
     */
    public BatteryReading(String readingFileLine) {
        StringTokenizer stok = new StringTokenizer(readingFileLine, ",");
        fromLevel = Integer.parseInt(stok.nextToken());
        toLevel = Integer.parseInt(stok.nextToken());
        time = Integer.parseInt(stok.nextToken());
        batteryId = Integer.parseInt(stok.nextToken());
        day = Integer.parseInt(stok.nextToken());
    }

    public String toFileString() {
        return fromLevel + "," + toLevel + "," + time + "," + batteryId + "," + day;
    }

    public BatteryReading(int fromLevel, int toLevel, int time, int batteryId, int day) {
        this.fromLevel = fromLevel;
        this.toLevel = toLevel;
        this.time = time;
        this.batteryId = batteryId;
        this.day = day;
    }
    
    public boolean matches(int fromLevel, int toLevel, int time, int batteryId, int day) {
        return (this.fromLevel == fromLevel
                && this.toLevel == toLevel 
                && this.time == time 
                && this.batteryId == batteryId
                && this.day == day);
    }
    
    /**
     * Same comparison as the five-argument form, but day is ignored.
     */
    public boolean matches(int fromLevel, int toLevel, int time, int batteryId) {
        return (this.fromLevel == fromLevel
                && this.toLevel == toLevel 
                && this.time == time 
                && this.batteryId == batteryId);
    }
}
