/*
 * Checks that addChild appends children in order, and that deleteChildList gives the item a new
 * empty list instead of clearing the old one: the list read before deletion still holds both
 * children.
 */
package com.garvirel.commons.beans.property;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class BPropertyValueListItemTest {

    @Test
    void childrenAreAddedAndTheListReplaced() {
        BPropertyValueListItem colour = new BPropertyValueListItem(1, "Colour", 7, 0);
        colour.addChild(new BPropertyValueListItem(2, "Red", 7, 1));
        colour.addChild(new BPropertyValueListItem(3, "Blue", 7, 1));
        List<BPropertyValueListItem> before = colour.getChildValues();
        assertEquals("Blue", before.get(1).getName());

        colour.deleteChildList();
        assertTrue(colour.getChildValues().isEmpty());
        assertEquals(2, before.size());
    }
}
