/*
 * Pairs an instance name with its id as a serializable bean, built with both values at once.
 */
package com.rs.commons.vio.report;

import java.io.Serializable;

/**
 * An instance a report can be handed to.
 */
public class BInstanceItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private String name;
    private long id;

    /**
     * The argument order is name, then id, which is the reverse of the BDictItem constructor.
     */
    public BInstanceItem(String name, long id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
