/*
 * Carries an error code, a message key and a message text to CommonsBeansException when a
 * dictionary lookup fails.
 */
package gov.ns.k1.dict;

import com.garvirel.commons.beans.CommonsBeansException;

public class BK1DictException extends CommonsBeansException {

	private static final long serialVersionUID = 8234747132584630056L;

	public BK1DictException(String errorCode, String messageKey, String messageText){
		super(errorCode, messageKey,messageText);
	}
	
}
