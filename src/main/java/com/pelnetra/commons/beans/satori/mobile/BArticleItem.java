/*
 * Holds one text article with its language tag and a link to a stored file by id, as a
 * serializable get/set bean.
 */
package com.pelnetra.commons.beans.satori.mobile;

import java.io.Serializable;

/**
 * An article of a notification; fileId is 0 when it has no file.
 */
public class BArticleItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private long id;
    private String text;
    private long fileId;
    /**
     * lang is a free string; this class does not check it against any list of languages.
     */
    private String lang;

    public BArticleItem() {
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

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
