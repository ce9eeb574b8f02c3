/*
 * Holds one sport entry of an operator: a row id, the sport id, its name and the name of the
 * degree reached. No no-argument constructor exists, so an instance always starts from one of the
 * two constructors shown.
 */
package gov.ns.k1.operator;

public class BSportItem {

    private long id;
    private long sportId;
    private String name;

    private String sportDegreeName;

    public long getSportId() {
        return sportId;
    }

    public void setSportId(long sportId) {
        this.sportId = sportId;
    }

    public String getSportDegreeName() {
        return sportDegreeName;
    }

    public void setSportDegreeName(String sportDegreeName) {
        this.sportDegreeName = sportDegreeName;
    }

    /**
     * Full form, used where the sport id and degree name are known alongside the name.
     */
    public BSportItem(long id, long sportId, String name, String sportDegreeName) {
        this.id = id;
        this.sportId = sportId;
        this.name = name;
        this.sportDegreeName = sportDegreeName;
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

    /**
     * Short form: sportId stays 0 and sportDegreeName stays null.
     */
    public BSportItem(long id, String name) {
        this.id = id;
        this.name = name;
    }


}
