package com.ibm.websphere.personalization.log;

/**
 * Hands out one Logger per class, named after the class.
 */
public class LogFactory {
	public static Logger getLog(Class cls) {
		return new Logger(java.util.logging.Logger.getLogger(cls.getName()));
	}
}
