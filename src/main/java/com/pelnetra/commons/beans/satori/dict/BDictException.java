/*
 * Exception type for the dictionary layer. Each constructor passes its arguments unchanged to
 * CommonsBeansException, so the superclass holds the error code, bundle name, message key,
 * parameters, text and cause. BDictImpl throws it using the error-code, message-key and text form.
 */
package com.pelnetra.commons.beans.satori.dict;

import com.garvirel.commons.beans.CommonsBeansException;

import java.io.Serializable;

public class BDictException extends CommonsBeansException implements Serializable{
	
	/**
	 * Fixed serial version; keep it unchanged while the serialized form stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	public BDictException() {
		super();
	}

	public BDictException(String errorCode, String bundleName,
			String messageKey, Object[] parameters, String messageText,
			Throwable cause) {
		super(errorCode, bundleName, messageKey, parameters, messageText, cause);
	}

	public BDictException(String errorCode, String bundleName,
			String messageKey, Object[] parameters, String messageText) {
		super(errorCode, bundleName, messageKey, parameters, messageText);
	}

	public BDictException(String errorCode, String messageKey,
			String messageText, Throwable cause) {
		super(errorCode, messageKey, messageText, cause);
	}

	public BDictException(String errorCode, String messageKey,
			String messageText) {
		super(errorCode, messageKey, messageText);
	}

	public BDictException(String message) {
		super(message);
	}

	
}
