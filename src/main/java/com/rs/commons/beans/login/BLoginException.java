/*
 * Exception type for the login operations. It holds no state of its own: each constructor forwards
 * its arguments unchanged to CommonsBeansException, so code, key and text handling live in that
 * superclass.
 */
package com.rs.commons.beans.login;

import com.garvirel.commons.beans.CommonsBeansException;

import java.io.Serializable;

public class BLoginException extends CommonsBeansException implements
		Serializable {

	private static final long serialVersionUID = 1L;

	public BLoginException() {
		super();
	}

	public BLoginException(String errorCode, String bundleName,
			String messageKey, Object[] parameters, String messageText,
			Throwable cause) {
		super(errorCode, bundleName, messageKey, parameters, messageText, cause);
	}

	public BLoginException(String errorCode, String bundleName,
			String messageKey, Object[] parameters, String messageText) {
		super(errorCode, bundleName, messageKey, parameters, messageText);
	}

	/**
	 * BLoginImpl uses this form for lookup, password and SQL failures: an error code, a message
	 * key and a plain message text.
	 */
	public BLoginException(String errorCode, String messageKey,
			String messageText, Throwable cause) {
		super(errorCode, messageKey, messageText, cause);
	}

	public BLoginException(String errorCode, String messageKey,
			String messageText) {
		super(errorCode, messageKey, messageText);
	}

	public BLoginException(String message) {
		super(message);
	}
}
