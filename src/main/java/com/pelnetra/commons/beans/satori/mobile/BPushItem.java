/*
 * Holds one notification as a serializable get/set bean nested inside a day entry: its text, a
 * language tag, a time kept as a string, and the articles shown with it.
 */
package com.pelnetra.commons.beans.satori.mobile;

import java.io.Serializable;
import java.util.List;

/**
 * One notification of a day with its articles.
 */
public class BPushItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private long id;
    private String text;
    private String lang;
    /**
     * time is a plain string; nothing here parses or checks its format, so readers get back
     * whatever form the caller stored.
     */
    private String time;
    private List<BArticleItem> content;

    public BPushItem() {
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

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<BArticleItem> getContent() {
        return content;
    }

    public void setContent(List<BArticleItem> content) {
        this.content = content;
    }
}
