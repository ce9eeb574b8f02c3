/*
 * Error type declared by the tactical service methods; its constructor passes code, key and text
 * unchanged to CommonsBeansException.
 */
package gov.ns.k1.tactical;

import com.garvirel.commons.beans.CommonsBeansException;

public class BK1TacticalException extends CommonsBeansException {

    private static final long serialVersionUID = 8234747132584630056L;

    public BK1TacticalException(String errorCode, String messageKey, String messageText) {
        super(errorCode, messageKey, messageText);
    }

}
