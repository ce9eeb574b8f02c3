/*
 * Carries one stored file as a serializable value: id, name, declared size, raw bytes, content
 * type and whether reading it needs authorization. All are set through the constructor and can be
 * changed through setters. Size is a separate field, and nothing here keeps it equal to the length
 * of the byte array.
 */
package com.garvirel.commons.beans.file;

import java.io.Serializable;

/**
 * A stored file: its content and the flag that it may be read only after authorization.
 */
public class BFileItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private long id;
    private String name;
    private long size;
    private byte[] data;
    private String contentType;
    private boolean authorizationRequired;

    public BFileItem(long id, String name, long size, byte[] data, String contentType, boolean authorizationRequired) {
        this.id = id;
        this.name = name;
        this.size = size;
        // The array is kept by reference and getData returns that same array, so a change made to
        // it by any holder shows in this item.
        this.data = data;
        this.contentType = contentType;
        this.authorizationRequired = authorizationRequired;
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

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public boolean getAuthorizationRequired() {
        return authorizationRequired;
    }

    public void setAuthorizationRequired(boolean authorizationRequired) {
        this.authorizationRequired = authorizationRequired;
    }
}
