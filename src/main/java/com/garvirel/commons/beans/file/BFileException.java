/*
 * Signals a failed file operation, passing an error code, message key and message text unchanged
 * to CommonsBeansException.
 */
package com.garvirel.commons.beans.file;

import com.garvirel.commons.beans.CommonsBeansException;

/**
 * Ошибка при работе с файлом
 */
public class BFileException extends CommonsBeansException {

    private static final long serialVersionUID = 8234747132584630056L;

    public BFileException(String errorCode, String messageKey, String messageText) {
        super(errorCode, messageKey, messageText);
    }
}
