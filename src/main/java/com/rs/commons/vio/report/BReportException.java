/*
 * Exception raised by report operations; it only forwards an error code, message key and text to
 * CommonsBeansException.
 */
package com.rs.commons.vio.report;

import com.garvirel.commons.beans.CommonsBeansException;

public class BReportException extends CommonsBeansException {

    private static final long serialVersionUID = 8234747132584630056L;

    public BReportException(String errorCode, String messageKey, String messageText) {
        super(errorCode, messageKey, messageText);
    }

}
