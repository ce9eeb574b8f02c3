/*
 * Holds a language entry, an id and a name, as a serializable bean with no empty constructor, so
 * each instance starts with both values given.
 */
package gov.ns.k1.operator;

import java.io.Serializable;

/**
 * A language, or an operator's language row.
 */
public class BLanguageItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private long id;
    private String name;

    public BLanguageItem(long id, String name) {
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
