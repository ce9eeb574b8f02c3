package com.garvirel.commons.beans.property;

import java.io.Serializable;

/**
 * A property type, as {@link IBProperty} hands it out; nothing in this library implements that interface yet.
 */
public class BPropertyTypeItem implements Serializable {

    /**
     * Kept fixed so that adding fields does not by itself break serialized instances.
     */
    private static final long serialVersionUID = 1L;
}
