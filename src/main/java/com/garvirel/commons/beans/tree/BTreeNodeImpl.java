/*
 * Models a tree node that holds its children, a collapsed flag and link prefixes, and renders the
 * subtree under it as nested HTML lists. searchNode walks depth-first from a given node, and
 * findChild starts that walk at this node. toHTML wraps the output of the recursive addNodeToTree,
 * which writes a leaf as an edit link and a branch as an expand or collapse toggle followed by a
 * nested list of its children.
 */
package com.garvirel.commons.beans.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BTreeNodeImpl implements IBTreeNode{

	private final static long serialVersionUID = -8361852926432937327L;

	private long id;
	private List<IBTreeNode> childList = new ArrayList<IBTreeNode>();
	private String name;
	/**
	 * New nodes start collapsed, so a branch renders with the expand link until expand is called.
	 */
	private boolean collapsed = true;
	private String expandLink;
	private String collapseLink;
	private String editLink;
	
	/**
	 * Pre-order and depth-first: a node is checked before its children, and the first match in
	 * child-list order is returned, or null when none match. Every visited node's name must be
	 * non-null, because equals is called on it.
	 */
	public IBTreeNode searchNode(IBTreeNode node, String name) {
		if (node.getName().equals(name))
			return node;

		IBTreeNode result = null;
		for (Iterator<IBTreeNode> i = node.getChildList().iterator(); i.hasNext();) {
			IBTreeNode child = i.next();
			result = searchNode(child,name);
			if (result!=null)
				return result;
		}
		return result;
	}
	
	/**
	 * Same walk as the name search, matching on id instead, so the first node in pre-order with
	 * that id wins.
	 */
	public IBTreeNode searchNode(IBTreeNode node, long id) {
		if (node.getId() == id)
			return node;

		IBTreeNode result = null;
		for (Iterator<IBTreeNode> i = node.getChildList().iterator(); i.hasNext();) {
			IBTreeNode child = i.next();
			result = searchNode(child,id);
			if (result!=null)
				return result;
		}
		return result;
	}
	
	/**
	 * Leaves and branches are told apart by child count alone. The toggle links of every branch
	 * are built from this instance's expandLink and collapseLink, while each leaf uses its own
	 * getEditLink. The id is appended to the prefix, so a prefix "e=" and id 5 give "e=5".
	 */
	private void addNodeToTree(IBTreeNode node, StringBuffer html){
		//Leaf node
		if (node.getChildList().size() == 0){
			html.append("<li>");
			html.append("<div>");
			html.append("<p>");
			html.append("<a href=\""+node.getEditLink()+node.getId()+"\">");
			html.append(escapeHtml(node.getName()));
			html.append("</a>");
			html.append("</p>");
			html.append("</div>");
				html.append("</li>");
		} else {
			
			// A collapsed branch gets class "cl", a right-pointing arrow and the expand link; an
			// expanded one gets a down arrow and the collapse link. The children are written in
			// both states.
			html.append("<li "+(node.isCollapsed()?"class=\"cl\"":"")+">");
				html.append("<div>");
					html.append("<p>");
					html.append("<a href=\""+(node.isCollapsed()? new StringBuffer(expandLink).append(node.getId()).toString():new StringBuffer(collapseLink).append(node.getId()).toString())+"\" class=\"sc\">"+(node.isCollapsed() ? "&#9658;":"&#9660;")+"</a>");
					html.append("<a href=\""+(node.isCollapsed()? new StringBuffer(expandLink).append(node.getId()).toString():new StringBuffer(collapseLink).append(node.getId()).toString())+"\">");
					html.append(escapeHtml(node.getName()));
					html.append("</a>");
					html.append("</p>");
				html.append("</div>");
				html.append("<ul>");
				for (IBTreeNode treeNode:node.getChildList()){
					addNodeToTree(treeNode, html);
				}
				html.append("</ul>");
			html.append("</li>");
		}
		
	}
	

	/**
	 * Replaces the five HTML special characters with entities, so "a<b" becomes "a&lt;b". Null
	 * comes back as null, which StringBuffer.append writes as the text "null".
	 */
	private static String escapeHtml(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public String toHTML() {
		// The root itself becomes the only top-level list item, inside a div with class
		// "treeview".
		StringBuffer html = new StringBuffer();
		html.append("<div class=\"treeview\">");
		html.append("<ul>");
		addNodeToTree(this,html);
		html.append("</ul>");
		html.append("</div>");		
		return html.toString();
	}
	
	/**
	 * Swaps in a fresh list rather than clearing the old one, so lists obtained earlier from
	 * getChildList keep their nodes.
	 */
	public void deleteAllChildNodes(){
		this.childList = new ArrayList<IBTreeNode>();
	}

	public BTreeNodeImpl() {
	}

	public BTreeNodeImpl(long id, String name, String expandLink, String collapseLink, String editLink) {
		this.id = id;
		this.name = name;
		this.expandLink = expandLink;
		this.collapseLink = collapseLink;
		this.editLink = editLink;
	}
	
	@Override
	public List<IBTreeNode> getChildList() {
		return childList;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * Ignores a child whose id equals that of an existing direct child; deeper descendants are not
	 * checked. With children 3 and 7, adding another node with id 7 changes nothing.
	 */
	@Override
	public void addChild(IBTreeNode child) {
		for (IBTreeNode node :childList){
			if (child.getId() == node.getId())
				return;
		}
		this.childList.add(child);
	}

	/**
	 * The search includes this node, so findChild returns this node when its own name matches.
	 */
	@Override
	public IBTreeNode findChild(String name) {
		return searchNode(this, name);
	}

	@Override
	public IBTreeNode findChild(long id) {
		return searchNode(this, id);
	}

	@Override
	public void collapse() {
		this.collapsed = true;
		
	}

	@Override
	public void expand() {
		this.collapsed = false;
		
	}

	public String getCollapseLink() {
		return collapseLink;
	}

	public String getExpandLink() {
		return expandLink;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	@Override
	public String getEditLink() {
		return editLink;
	}

	public void setEditLink(String editLink) {
		this.editLink = editLink;
	}
	
}
