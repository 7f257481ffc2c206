/*
 * An AddResourceException that carries only a message; IRepositoryManager.add declares it among
 * its failures.
 */
package com.ibm.websphere.personalization.resources.cm;

import com.ibm.websphere.personalization.resources.AddResourceException;

public class ParentResourceNotFoundException extends AddResourceException {
	public ParentResourceNotFoundException(String message) {
		super(message);
	}
}
