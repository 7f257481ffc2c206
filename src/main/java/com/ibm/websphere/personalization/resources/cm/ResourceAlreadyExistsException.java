/*
 * A ResourceUpdateException built from an id alone; IRepositoryManager.sync declares it among its
 * failures.
 */
package com.ibm.websphere.personalization.resources.cm;

import com.ibm.websphere.personalization.resources.ResourceUpdateException;

public class ResourceAlreadyExistsException extends ResourceUpdateException {
	public ResourceAlreadyExistsException(String id) {
		super(id);
	}
}
