package com.ibm.websphere.personalization.ui;

import java.io.Serializable;

/**
 * The configuration of the authoring front end. It holds no settings yet; every context without
 * one of its own shares the default configuration.
 */
public class PznUiConfiguration implements Serializable {

	private static final PznUiConfiguration DEFAULT = new PznUiConfiguration();

	/** @return the default configuration, never <code>null</code> */
	public static PznUiConfiguration getDefaultConfiguration() {
		return DEFAULT;
	}

	public String toString() {
		return "[PznUiConfiguration]";
	}
}
