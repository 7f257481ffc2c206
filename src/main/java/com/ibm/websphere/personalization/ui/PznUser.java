package com.ibm.websphere.personalization.ui;

import java.io.Serializable;

/**
 * The user of an editing session.
 */
public class PznUser implements Serializable {
	private final String _uniqueName;

	public PznUser(String uniqueName) {
		_uniqueName = uniqueName;
	}

	/** The name the user logs in to the repository with. */
	public String getUniqueName() {
		return _uniqueName;
	}

	public String toString() {
		return "[PznUser " + _uniqueName + "]";
	}
}
