/*
 * Passes an error code, a message key and a fallback text up to CommonsBeansException, with no
 * cause attached.
 */
package com.garvirel.commons.beans.property;

import com.garvirel.commons.beans.CommonsBeansException;

/**
 * Failure of an {@link IBProperty} call.
 */
public class BPropertyException extends CommonsBeansException {

    private static final long serialVersionUID = 1L;

    public BPropertyException(String errorCode, String messageKey, String messageText) {
        super(errorCode, messageKey, messageText);
    }
}
