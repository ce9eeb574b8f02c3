/*
 * Holds one address of an operator as a plain bean: its own row id, the id and display name of its
 * address type, and the address text. Both constructors only assign fields, so the empty one
 * leaves both ids at 0 and both strings null until the setters run.
 */
package gov.ns.k1.operator;

public class BAddressItem {

    private long id;
    private long addressTypeId;
    private String name;

    /**
     * Display name of the type, carried next to addressTypeId so callers can show the type without
     * a second lookup.
     */
    private String addressTypeName;

    public BAddressItem() {

    }

    public BAddressItem(long id, long addressTypeId, String name, String addressTypeName) {
        this.id = id;
        this.addressTypeId = addressTypeId;
        this.name = name;
        this.addressTypeName = addressTypeName;
    }

    public String getAddressTypeName() {
        return addressTypeName;
    }

    public void setAddressTypeName(String addressTypeName) {
        this.addressTypeName = addressTypeName;
    }

    public long getAddressTypeId() {
        return addressTypeId;
    }

    public void setAddressTypeId(long addressTypeId) {
        this.addressTypeId = addressTypeId;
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
}
