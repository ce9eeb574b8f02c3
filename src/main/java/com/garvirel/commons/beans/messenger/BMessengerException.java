/*
 * Signals a failed message send, carrying an error code, message key and message text to
 * CommonsBeansException.
 */
package com.garvirel.commons.beans.messenger;

import com.garvirel.commons.beans.CommonsBeansException;

/**
 * Исключение при отсылке сообщений - ICQ, jabber и т.д.
 */
public class BMessengerException extends CommonsBeansException {

    private static final long serialVersionUID = 8234747132584630055L;

    public BMessengerException(String errorCode, String messageKey, String messageText) {
        super(errorCode, messageKey, messageText);
    }
}
