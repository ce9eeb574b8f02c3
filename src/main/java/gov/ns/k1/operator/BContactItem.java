/*
 * Holds one contact as a serializable bean: its own id, the contact type's id and name, and the
 * contact value.
 */
package gov.ns.k1.operator;

import java.io.Serializable;

/**
 * An operator's contact of one type, or a contact type alone.
 */
public class BContactItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private long id;
    private long contactTypeId;
    private String value;
    private String contactTypeName;

    /**
     * The empty constructor leaves the ids at 0 and the strings null, for callers that fill the
     * fields through setters.
     */
    public BContactItem() {
    }

    /**
     * The argument order is id, type id, value, type name; the two strings are easy to swap
     * because both are String.
     */
    public BContactItem(long id, long contactTypeId, String value, String contactTypeName) {
        this.id = id;
        this.contactTypeId = contactTypeId;
        this.value = value;
        this.contactTypeName = contactTypeName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getContactTypeId() {
        return contactTypeId;
    }

    public void setContactTypeId(long contactTypeId) {
        this.contactTypeId = contactTypeId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getContactTypeName() {
        return contactTypeName;
    }

    public void setContactTypeName(String contactTypeName) {
        this.contactTypeName = contactTypeName;
    }
}
