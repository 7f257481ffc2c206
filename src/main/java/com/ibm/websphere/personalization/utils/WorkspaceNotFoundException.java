/*
 * Thrown by CmUtility.getRulesWorkspace when opening the rules workspace fails, with the cause.
 */
package com.ibm.websphere.personalization.utils;

import javax.jcr.RepositoryException;

public class WorkspaceNotFoundException extends RepositoryException {
	public WorkspaceNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
