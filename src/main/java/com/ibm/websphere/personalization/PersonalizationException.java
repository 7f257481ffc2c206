/*
 * Checked exception for personalization failures, carrying only a message.
 */
package com.ibm.websphere.personalization;

public class PersonalizationException extends Exception {
	public PersonalizationException(String message) {
		super(message);
	}
}
