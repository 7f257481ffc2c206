/*
 * Checked exception with a message, thrown by CmResourceManager when storing fails.
 */
package com.ibm.websphere.personalization.resources;

public class AddResourceException extends Exception {
	public AddResourceException(String message) {
		super(message);
	}
}
