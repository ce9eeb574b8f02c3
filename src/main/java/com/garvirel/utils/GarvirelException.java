/*
 * The longer constructors all end in the six-argument one. That constructor passes messageText to
 * Exception as its message, so getMessage and getMessageText agree. The three- and four-argument
 * forms leave bundleName and parameters null, and the three-argument form also leaves the cause
 * null.
 */
package com.garvirel.utils;

/**
 * Base of the library's checked errors: an error code, a message key (looked up in a resource
 * bundle when one is named), the substitution parameters and a fallback message text.
 */
public class GarvirelException extends Exception {

    private static final long serialVersionUID = 1L;

    private String errorCode;
    private String bundleName;
    private String messageKey;
    private Object[] parameters;
    private String messageText;

    /**
     * Leaves the code, key and text all null, so getMessage returns null as well.
     */
    public GarvirelException() {
        super();
    }

    /**
     * Sets only the text; getErrorCode and getMessageKey return null for such an exception.
     */
    public GarvirelException(String message) {
        super(message);
        this.messageText = message;
    }

    public GarvirelException(String errorCode, String bundleName, String messageKey, Object[] parameters,
            String messageText) {
        this(errorCode, bundleName, messageKey, parameters, messageText, null);
    }

    public GarvirelException(String errorCode, String bundleName, String messageKey, Object[] parameters,
            String messageText, Throwable cause) {
        // cause may be null, as the shorter forms pass it.
        super(messageText, cause);
        this.errorCode = errorCode;
        this.bundleName = bundleName;
        this.messageKey = messageKey;
        this.parameters = parameters;
        this.messageText = messageText;
    }

    public GarvirelException(String errorCode, String messageKey, String messageText) {
        this(errorCode, null, messageKey, null, messageText, null);
    }

    public GarvirelException(String errorCode, String messageKey, String messageText, Throwable cause) {
        this(errorCode, null, messageKey, null, messageText, cause);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String getMessageText() {
        return messageText;
    }
}
