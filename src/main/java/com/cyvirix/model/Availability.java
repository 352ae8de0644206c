/*
 * Serializable holder for one date's availability and its time slots.
 */
package com.cyvirix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Availability implements Serializable {
    public Date date;
    public String strDate;
    public boolean isAvailableAppoint;
    public List<TimeSlots> timeSlots = new ArrayList<>();
    public String address;

    /**
     * Leaves date, strDate and address null and keeps the empty timeSlots list.
     */
    public Availability() {

    }

    /**
     * Stores the caller's list reference in place of the default empty list; address stays null.
     */
    public Availability(Date date, String strDate, boolean isAvailableAppoint, List<TimeSlots> timeSlots) {
        this.date = date;
        this.strDate = strDate;
        this.isAvailableAppoint = isAvailableAppoint;
        this.timeSlots = timeSlots;
    }
}
