/*
 * Holds a user's id and phone identifier as a serializable get/set bean.
 */
package com.rs.commons.vio.user;

import java.io.Serializable;

/**
 * A newly registered user.
 */
public class BUserItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private long id;
    /**
     * The underscore stays in the property name derived from getPhone_identifier, so renaming the
     * field changes how bean-mapping tools see it.
     */
    private String phone_identifier;

    public BUserItem() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhone_identifier() {
        return phone_identifier;
    }

    public void setPhone_identifier(String phone_identifier) {
        this.phone_identifier = phone_identifier;
    }
}
