/*
 * Declares lookups over reference tables: most return lists of id-and-name items, one returns the
 * number of operators and one returns a single division by id, and each reports failure as
 * BK1DictException.
 */
package gov.ns.k1.dict;

import gov.ns.k1.operator.BAddressItem;
import gov.ns.k1.operator.BContactItem;
import gov.ns.k1.operator.BEducationItem;
import gov.ns.k1.operator.BLanguageItem;
import gov.ns.k1.operator.BSportItem;

import java.util.List;

public interface IBK1Dict{
	
	public List<BDictItem> getDivisionList() throws BK1DictException;
	/**
	 * In BK1DictImpl this yields 0 when the count query returns no row.
	 */
	public long getOperatorsCount() throws BK1DictException;
	public List<BDictItem> getTacticalTypeList() throws BK1DictException;
	public List<BDictItem> getRanks() throws BK1DictException;
	public List<BDictItem> getJobPositions() throws BK1DictException;
	public List<BDictItem> getStatuses() throws BK1DictException;
	public List<BLanguageItem> getLanguages() throws BK1DictException;
	public List<BSportItem> getSports() throws BK1DictException;
	public List<BEducationItem> getEducations() throws BK1DictException;
	public List<BSportItem> getSportDegree() throws BK1DictException;
	public List<BAddressItem> getAddressTypeList() throws BK1DictException;
	public List<BContactItem> getContactTypeList() throws BK1DictException;
	
	/**
	 * BK1DictImpl throws BK1DictException rather than returning null when no division has the id.
	 */
	public BDictItem getDivision(long divId) throws BK1DictException;
	
	
}
