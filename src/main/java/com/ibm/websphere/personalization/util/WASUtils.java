package com.ibm.websphere.personalization.util;

public class WASUtils {
	/** The loader of resource and provider classes: the thread's context loader, else this class's loader. */
	public static ClassLoader getResourceClassLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return (loader != null) ? loader : WASUtils.class.getClassLoader();
	}
}
