/*
 * Contract for the dictionary service, covering accounts, language rows and generic (id, name)
 * items in a table named by the caller. Every method reports failure as BDictException, and
 * BDictImpl implements it over JDBC.
 */
package com.pelnetra.commons.beans.satori.dict;

import java.util.List;

public interface IBDict {
	
	/* user */
	public List<BDictInfo> getUsers() throws BDictException;
	
	/**
	 * Returns a single entry for one account of the given type, not a list.
	 */
	public BDictInfo getUsers(long userType) throws BDictException;

	public void changePassword(String login, String password, long userId) throws BDictException;
	/* lang */
	public BDictInfo getLangDict(long id) throws BDictException;

	public void addLang(String langName, String code) throws BDictException;
	
	public void editLang(long id, String langName, String code) throws BDictException;
	
	public void deleteLang(long id) throws BDictException;
	
	
	/* common dict item */
	
	public void addDictItem(long id, String name, String dictItem) throws BDictException;
	
	public void deleteDictItem(long id, String dictItem) throws BDictException;
	
	public void editDictItem(long id, String name, String dictItem) throws BDictException;
	
}
