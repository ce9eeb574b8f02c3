/*
 * Groups the notifications of one day under a day number and a day name, as a serializable bean;
 * it is the level between an item and its notifications.
 */
package com.pelnetra.commons.beans.satori.mobile;

import java.io.Serializable;
import java.util.List;

/**
 * One day of an item's calendar with its notifications.
 */
public class BDayItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private long dayNumber;
    private String dayName;
    /**
     * Null until set; the setter keeps the caller's list itself, so later changes to that list
     * show through this bean.
     */
    private List<BPushItem> notifications;

    public BDayItem() {
    }

    public long getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(long dayNumber) {
        this.dayNumber = dayNumber;
    }

    public String getDayName() {
        return dayName;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public List<BPushItem> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<BPushItem> notifications) {
        this.notifications = notifications;
    }
}
