package com.cyvirix.model;

import java.io.Serializable;

/**
 * One available time range of a day. Serializable because it travels inside Availability, which
 * Address carries as an Intent extra.
 */
public class TimeSlots implements Serializable {
    private String id;
    private String startTime;
    private String endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
