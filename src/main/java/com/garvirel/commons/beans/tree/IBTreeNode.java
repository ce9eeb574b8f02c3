/*
 * Describes a serializable tree node with an id, a name, children, a collapsed state, link
 * prefixes, search by name or id and rendering of its subtree as HTML; BTreeNodeImpl implements
 * it.
 */
package com.garvirel.commons.beans.tree;

import java.io.Serializable;
import java.util.List;

public interface IBTreeNode extends Serializable{

	public long getId();
	public String getName();
	
	public List<IBTreeNode> getChildList();
	public void addChild(IBTreeNode child);
	public IBTreeNode findChild(String name);
	public IBTreeNode findChild(long id);
	public IBTreeNode searchNode(IBTreeNode node, String name);
	public IBTreeNode searchNode(IBTreeNode node, long id);
	public String getCollapseLink();
	public String getExpandLink();
	public String getEditLink();
	
	public void collapse();
	public void expand();
	public void deleteAllChildNodes();
	
	public boolean isCollapsed();
	
	public String toHTML();
}
