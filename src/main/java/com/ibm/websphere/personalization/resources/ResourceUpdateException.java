package com.ibm.websphere.personalization.resources;

/**
 * Checked exception with a message, thrown by CmResourceManager.sync on repository failure.
 */
public class ResourceUpdateException extends Exception {
	public ResourceUpdateException(String message) {
		super(message);
	}
}
