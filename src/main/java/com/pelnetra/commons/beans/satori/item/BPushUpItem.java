/*
 * Holder for one row of a day's push-up list. The reader in BItemImpl's getDayNotificationList
 * fills it through setters after the empty constructor.
 */
package com.pelnetra.commons.beans.satori.item;

import java.io.Serializable;
import java.util.Date;

/**
 * A push-up: a dated notification to one mobile user in one language.
 */
public class BPushUpItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private long id;
    private String text;
    private long userId;
    private long langId;
    /**
     * Comes from the language row joined on langId, not from the notification itself.
     */
    private String langName;
    /**
     * Stored and returned by reference, so a change to it shows here.
     */
    private Date date;
    /**
     * Hour and minute text, as time_col is written with the %H:%i format.
     */
    private String time;

    public BPushUpItem() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getLangId() {
        return langId;
    }

    public void setLangId(long langId) {
        this.langId = langId;
    }

    public String getLangName() {
        return langName;
    }

    public void setLangName(String langName) {
        this.langName = langName;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
