/*
 * Exception type for component failures that carries, besides the message, a resource bundle name,
 * message key, substitution parameters, fallback text and an optional cause, all handed to
 * GarvirelException. It also holds a separate detail message that no constructor fills in; callers
 * set it afterwards.
 */
package com.garvirel.commons.beans;

import com.garvirel.utils.GarvirelException;

import java.io.Serializable;

/**
 * The component (business component) failure class
 */
public class CommonsBeansException extends GarvirelException implements Serializable {
	
	/**
	 * Stays null until setDetailMessage is called; no constructor passes it to the superclass.
	 */
	private String detailMessage;
	
	@Deprecated
	public CommonsBeansException(){ super(); }
	
	@Deprecated
	public CommonsBeansException(java.lang.String message) { super(message); }
	
	/**
	 * Message, resource bundle name, key, substitution parameters and a fallback text, all passed
	 * unchanged to GarvirelException.
	 */
	public CommonsBeansException(java.lang.String message, java.lang.String bundleName, java.lang.String key, java.lang.Object[] parameters, java.lang.String defaultMessage) {
		super(message, bundleName, key, parameters, defaultMessage);
	}
	
	/**
	 * Same as the five-argument form, with the underlying cause passed on for chaining.
	 */
	public CommonsBeansException(
			java.lang.String message, java.lang.String bundleName, java.lang.String key, java.lang.Object[] parameters,
			java.lang.String defaultMessage,
			java.lang.Throwable ex) {
		super(message, bundleName, key, parameters, defaultMessage, ex);
	}
	
	/**
	 * Takes no bundle name, so only the message, key and fallback text reach GarvirelException.
	 */
	public CommonsBeansException(java.lang.String message, java.lang.String key, java.lang.String defaultMessage){ super(message, key, defaultMessage); }
	
	@Deprecated
	public CommonsBeansException(java.lang.String message, java.lang.String key, java.lang.String defaultMessage, java.lang.Throwable ex) { super(message, key, defaultMessage, ex); }
	
	public String getDetailMessage() {
		return detailMessage;
	}

	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}
}
