/*
 * Signals a failed mail operation; every constructor passes its arguments unchanged to the
 * matching CommonsBeansException constructor.
 */
package com.garvirel.commons.beans.mail;

import com.garvirel.commons.beans.CommonsBeansException;

import java.io.Serializable;

public class BMailException extends CommonsBeansException implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * No-argument form, which relies on the parent's defaults for code, key and text.
     */
    public BMailException() {
    }

    /**
     * Fullest form, with a bundle name and message parameters for a localized text, plus the
     * underlying cause.
     */
    public BMailException(String errorCode, String bundleName, String messageKey, Object[] parameters, String messageText, Throwable cause) {
		super(errorCode, bundleName, messageKey, parameters, messageText, cause);
	}

	public BMailException(String errorCode, String bundleName, String messageKey, Object[] parameters, String messageText) {
		super(errorCode, bundleName, messageKey, parameters, messageText);
	}

	public BMailException(String errorCode, String messageKey, String messageText, Throwable cause) {
		super(errorCode, messageKey, messageText, cause);
	}

	public BMailException(String errorCode, String messageKey, String messageText) {
		super(errorCode, messageKey, messageText);
	}

	public BMailException(String message) {
        super(message);
    }
}
