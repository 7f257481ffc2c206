/*
 * Checked exception with a message, thrown by CmResourceManager.delete on repository failure.
 */
package com.ibm.websphere.personalization.resources;

public class DeleteResourceException extends Exception {
	public DeleteResourceException(String message) {
		super(message);
	}
}
