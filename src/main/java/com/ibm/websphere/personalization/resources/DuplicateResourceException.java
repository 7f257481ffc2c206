/*
 * Checked exception with only a message, declared by CmResourceManager's create and add.
 */
package com.ibm.websphere.personalization.resources;

public class DuplicateResourceException extends Exception {
	public DuplicateResourceException(String message) {
		super(message);
	}
}
