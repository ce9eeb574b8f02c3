/*
 * Holds one allowed value of a list property together with its place in a value hierarchy: the
 * parent is recorded both as parentId and as a parentItem reference, and the children sit in
 * childValues. The class keeps none of these three in step, so whoever builds the hierarchy must
 * set parentId, parentItem and the parent's children consistently.
 */
package com.garvirel.commons.beans.property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BPropertyValueListItem implements Serializable{

	private long id;
	private String name;
	private long propertyId;
	private long parentId;
	private List<BPropertyValueListItem> childValues  = new ArrayList<BPropertyValueListItem>();

	private BPropertyValueListItem parentItem;
	
	public BPropertyValueListItem(long id, String name, long propertyId, long parentId) {
		super();
		this.id = id;
		this.name = name;
		this.propertyId = propertyId;
		this.parentId = parentId;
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

	public long getPropertyId() {
		return propertyId;
	}

	public void setPropertyId(long propertyId) {
		this.propertyId = propertyId;
	}

	public List<BPropertyValueListItem> getChildValues() {
		return childValues;
	}

	public void setChildValues(List<BPropertyValueListItem> childValues) {
		this.childValues = childValues;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	/**
	 * Appends without checking for duplicates, and without setting the child's parentItem or
	 * parentId.
	 */
	public void addChild(BPropertyValueListItem child){
		childValues.add(child);
	}

	public BPropertyValueListItem getParentItem() {
		return parentItem;
	}

	public void setParentItem(BPropertyValueListItem parentItem) {
		this.parentItem = parentItem;
	}

	/**
	 * Swaps in a fresh empty list rather than clearing the old one, so a list obtained earlier
	 * from getChildValues still holds its items.
	 */
	public void deleteChildList() {
		childValues = new ArrayList<BPropertyValueListItem>();		
	}
	
}
