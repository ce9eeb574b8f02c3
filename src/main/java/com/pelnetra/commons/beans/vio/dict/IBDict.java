/*
 * Contract for the status and instance dictionaries: add by name, rename by id and delete by id,
 * each failing with BDictException.
 */
package com.pelnetra.commons.beans.vio.dict;

public interface IBDict {
	void deleteStatus(long statusId) throws BDictException;

	void addStatus(String statusName) throws BDictException;

	void editStatus(long statusId, String statusName) throws BDictException;

	void deleteInstance(long instanceId) throws BDictException;

	void addInstance(String instanceName) throws BDictException;

	void editInstance(long instanceId, String instanceName)
			throws BDictException;
}
