/*
 * Declares the operations on property types, on properties and on the allowed values of list-typed
 * properties, and every method reports failure as BPropertyException. Values come back as
 * BPropertyValueListItem objects, through one overload with no argument and one taking a property
 * id, and each value can name a parent value through parentId.
 */
package com.garvirel.commons.beans.property;

import java.util.List;

public interface IBProperty{
	
	//Property types
	public List<BPropertyTypeItem> getPropertyTypeList() throws BPropertyException;
	public void setPropertyType(long id, String name, String className, String description) throws BPropertyException;
	public void deletePropertyType(long id) throws BPropertyException;
	
	//Properties
	public List<BPropertyItem> getPropertyList() throws BPropertyException;
	public BPropertyItem getProperty(long id) throws BPropertyException;
	public BPropertyItem getPropertyBySectionPropertyId(long sectionPropertyId) throws BPropertyException;
	public void setProperty(long id, String name, long typeId) throws BPropertyException;
	public void deleteProperty(long id) throws BPropertyException;
	
	//Possible values of list property type
	public List<BPropertyValueListItem> getAvailablePropertyValueList() throws BPropertyException;
	public List<BPropertyValueListItem> getAvailablePropertyValueList(long propertyId) throws BPropertyException;
	public void setAvailablePropertyValue(long id, String name, long propertyId, long parentId) throws BPropertyException;
	public void deleteAvailablePropertyValue(long id) throws BPropertyException;
	
}
