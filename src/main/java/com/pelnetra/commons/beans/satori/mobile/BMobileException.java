/*
 * Exception thrown by BMobileImpl. It carries an error code, a message key that includes the SQL
 * error code, and message text.
 */
package com.pelnetra.commons.beans.satori.mobile;

import com.garvirel.commons.beans.CommonsBeansException;

/**
 * Mobile content related exception
 * 
 * 
 */
public class BMobileException extends CommonsBeansException {

  private static final long serialVersionUID = 8234747132584630056L;

  public BMobileException(String errorCode, String messageKey, String messageText) {
    super(errorCode, messageKey, messageText);
  }
}
