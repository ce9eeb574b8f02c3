/*
 * Error type declared by every IBK1Operator method; it hands the error code, message key and
 * message text unchanged to CommonsBeansException.
 */
package gov.ns.k1.operator;

import com.garvirel.commons.beans.CommonsBeansException;

public class BK1OperatorException extends CommonsBeansException {

    private static final long serialVersionUID = 8234747132584630056L;

    public BK1OperatorException(
            String errorCode,
            String messageKey,
            String messageText) {
        super(errorCode, messageKey, messageText);
    }
}
