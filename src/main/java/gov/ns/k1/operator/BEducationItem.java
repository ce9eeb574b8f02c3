/*
 * Holds one education entry of an operator: its row id, its text, and the id and name of its
 * education type. No setter is called by either constructor; they assign fields directly.
 */
package gov.ns.k1.operator;

public class BEducationItem {

    private long id;
    private String name;
    private String eduType;
    private long eduTypeId;

    /**
     * Short form: eduTypeId stays 0 and eduType stays null, so callers that read the type must use
     * the four-argument constructor or the setters.
     */
    public BEducationItem(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public BEducationItem(long id, String name, long eduTypeId, String eduType) {
        this.id = id;
        this.name = name;
        this.eduTypeId = eduTypeId;
        this.eduType = eduType;
    }

    public String getEduType() {
        return eduType;
    }

    public void setEduType(String eduType) {
        this.eduType = eduType;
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

    public long getEduTypeId() {
        return eduTypeId;
    }

    public void setEduTypeId(long eduTypeId) {
        this.eduTypeId = eduTypeId;
    }


}
