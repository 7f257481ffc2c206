package com.ibm.websphere.personalization.ui;

public class LockException extends Exception {
	private final String _lockOwner;

	public LockException(String message) {
		this(message, null);
	}

	public LockException(String message, String lockOwner) {
		super(message);
		_lockOwner = lockOwner;
	}

	/** The user holding the lock, or null when it is not known. */
	public String getLockOwner() {
		return _lockOwner;
	}
}
