/*
 * One flat serializable bean serves every row kind and is filled through setters after the empty
 * constructor. Each BItemImpl reader sets only the columns its query returns, so the other fields
 * keep 0 or null, and the caller must know which query produced the bean. A SQL NULL in a long
 * column also arrives as 0, so a 0 may mean either unset or absent.
 */
package com.pelnetra.commons.beans.satori.item;

import java.io.Serializable;
import java.util.Date;

/**
 * A row that IBItem hands out: an item (name, parent, language, status, type), a language (name, code), an item type or status (name), a notification (text, item, day, language, date, time) or an article (text, item, notification, language, file).
 */
public class BItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private long id;
    private String name;
    /**
     * Set only by the language list.
     */
    private String code;
    private String text;
    /**
     * The parent item id; it is 0 when the row's pid was NULL, as for an item added without a
     * parent.
     */
    private long pid;
    private long langId;
    private String langName;
    private long statusId;
    private String statusName;
    private long typeId;
    private String typeName;
    /**
     * For notifications and articles, the item they belong to.
     */
    private long itemId;
    /**
     * For articles, the notification they sit under.
     */
    private long notificationId;
    private long dayId;
    /**
     * For articles, the attached file; 0 when the column is NULL.
     */
    private long fileId;
    /**
     * Built from the row's insert_date and stored and returned by reference, so a change to it
     * shows here.
     */
    private Date date;
    /**
     * Hour and minute as text, since BItemImpl writes time_col with the %H:%i format.
     */
    private String time;

    public BItemInfo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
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

    public long getStatusId() {
        return statusId;
    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public long getDayId() {
        return dayId;
    }

    public void setDayId(long dayId) {
        this.dayId = dayId;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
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
