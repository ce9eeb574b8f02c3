/*
 * Tests BTreeNodeImpl, whose nodes carry an id, a name and three URL prefixes for open, close and
 * edit links. The first test shows three things. addChild ignores a child whose id is already
 * present, findChild searches by name or id below the direct children, and deleteAllChildNodes
 * detaches only direct children. The second test compares toHTML output exactly. An expanded node
 * links to its close prefix with a down arrow, a collapsed node gets class cl and links to its
 * open prefix with a right arrow, and a leaf links to its edit prefix. Names are HTML-escaped.
 */
package com.garvirel.commons.beans.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BTreeNodeImplTest {

    static BTreeNodeImpl node(long id, String name) {
        return new BTreeNodeImpl(id, name, "/open?id=", "/close?id=", "/edit?id=");
    }

    @Test
    void childrenAreAddedOnceAndFoundThroughTheDepth() {
        BTreeNodeImpl root = node(1, "Root");
        BTreeNodeImpl branch = node(2, "Branch");
        BTreeNodeImpl leaf = node(3, "Leaf");
        root.addChild(branch);
        root.addChild(node(2, "Same id"));
        branch.addChild(leaf);

        // The node with the repeated id 2 was not added, so the root still has one child.
        assertEquals(1, root.getChildList().size());
        assertSame(leaf, root.findChild("Leaf"));
        assertSame(leaf, root.findChild(3));
        assertSame(branch, root.searchNode(root, "Branch"));
        assertNull(root.findChild("None"));
        assertNull(root.findChild(4));

        root.deleteAllChildNodes();
        assertTrue(root.getChildList().isEmpty());
        // The branch keeps its own child after the root lets go of it.
        assertEquals(1, branch.getChildList().size());
    }

    @Test
    void htmlNestsCollapsedAndExpandedNodesWithLinksAndEscaping() {
        BTreeNodeImpl root = node(1, "Root");
        BTreeNodeImpl branch = node(2, "A & <B>");
        root.addChild(branch);
        branch.addChild(node(3, "\"Leaf's\""));
        root.expand();
        assertFalse(root.isCollapsed());
        branch.collapse();

        // The expected string must match character for character, including the space left in the
        // expanded node's li tag, where no class is written.
        assertEquals("<div class=\"treeview\"><ul>"
                + "<li ><div><p><a href=\"/close?id=1\" class=\"sc\">&#9660;</a><a href=\"/close?id=1\">Root</a></p></div><ul>"
                + "<li class=\"cl\"><div><p><a href=\"/open?id=2\" class=\"sc\">&#9658;</a><a href=\"/open?id=2\">A &amp; &lt;B&gt;</a></p></div><ul>"
                + "<li><div><p><a href=\"/edit?id=3\">&quot;Leaf&#39;s&quot;</a></p></div></li>"
                + "</ul></li></ul></li></ul></div>", root.toHTML());
    }
}
