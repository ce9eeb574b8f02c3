/*
 * Exception type for the item layer, built like BDictException. Each constructor passes its
 * arguments straight to CommonsBeansException, which holds the error code, bundle name, message
 * key, parameters, text and cause. Every IBItem method declares it.
 */
package com.pelnetra.commons.beans.satori.item;

import com.garvirel.commons.beans.CommonsBeansException;

import java.io.Serializable;

public class BItemException extends CommonsBeansException implements Serializable{
	
	/**
	 * Fixed serial version; keep it while the serialized form stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	public BItemException() {
		super();
	}

	public BItemException(String errorCode, String bundleName,
			String messageKey, Object[] parameters, String messageText,
			Throwable cause) {
		super(errorCode, bundleName, messageKey, parameters, messageText, cause);
	}

	public BItemException(String errorCode, String bundleName,
			String messageKey, Object[] parameters, String messageText) {
		super(errorCode, bundleName, messageKey, parameters, messageText);
	}

	public BItemException(String errorCode, String messageKey,
			String messageText, Throwable cause) {
		super(errorCode, messageKey, messageText, cause);
	}

	public BItemException(String errorCode, String messageKey,
			String messageText) {
		super(errorCode, messageKey, messageText);
	}

	public BItemException(String message) {
		super(message);
	}

	
}
