/*
 * Holds one lookup entry, an id and a name, as a serializable bean that is set through its
 * constructor.
 */
package gov.ns.k1.dict;

import java.io.Serializable;

/**
 * A lookup row: id and name.
 */
public class BDictItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private long id;
    private String name;

    /**
     * The id comes first here, unlike the name-first report constructors.
     */
    public BDictItem(long id, String name) {
        this.id = id;
        this.name = name;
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
