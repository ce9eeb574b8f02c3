/*
 * Describes one mobile-side item as a serializable bean with a no-argument constructor and get/set
 * pairs only. It holds its language (id, name, code), its type and its status (each as an id plus
 * a name), a pid, and a list of day entries. Each day entry carries notifications, and each
 * notification carries articles. Nothing here checks that an id and its name agree.
 */
package com.pelnetra.commons.beans.satori.mobile;

import java.io.Serializable;
import java.util.List;

/**
 * A new mobile user (id, unique identifier) or an item with its 21-day calendar.
 */
public class BMobileItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private long id;
    /**
     * The underscore stays in the bean property name derived from getUnique_identifier, so
     * renaming the field and its get/set pair changes the name that property-mapping tools see.
     */
    private String unique_identifier;
    /**
     * Primitive ids like this one default to 0 until set, so an unset id cannot be told apart from
     * a stored 0.
     */
    private long langId;
    private String langName;
    private String langCode;
    private String itemName;
    private long pid;
    private long itemStatusId;
    private String itemStatusName;
    private long itemTypeId;
    private String itemTypeName;
    /**
     * Null until set; the list is held by reference, so it is shared with the caller, and each
     * BDayItem in it holds its own notification list.
     */
    private List<BDayItem> dayContent;

    public BMobileItem() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUnique_identifier() {
        return unique_identifier;
    }

    public void setUnique_identifier(String unique_identifier) {
        this.unique_identifier = unique_identifier;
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

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public long getItemStatusId() {
        return itemStatusId;
    }

    public void setItemStatusId(long itemStatusId) {
        this.itemStatusId = itemStatusId;
    }

    public String getItemStatusName() {
        return itemStatusName;
    }

    public void setItemStatusName(String itemStatusName) {
        this.itemStatusName = itemStatusName;
    }

    public long getItemTypeId() {
        return itemTypeId;
    }

    public void setItemTypeId(long itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    public List<BDayItem> getDayContent() {
        return dayContent;
    }

    public void setDayContent(List<BDayItem> dayContent) {
        this.dayContent = dayContent;
    }
}
