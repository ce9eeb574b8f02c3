/*
 * Exception raised by the user and report-writing operations; it only forwards an error code,
 * message key and text to CommonsBeansException.
 */
package com.rs.commons.vio.user;

import com.garvirel.commons.beans.CommonsBeansException;

public class BUserException extends CommonsBeansException {

    private static final long serialVersionUID = 8234747132584630056L;

    public BUserException(String errorCode, String messageKey, String messageText) {
        super(errorCode, messageKey, messageText);
    }

}
