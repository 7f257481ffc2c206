/*
 * Wraps one java.util.logging logger, which LogFactory names after a class. Entry and exit logging
 * goes through entering, exiting and throwing, debug goes through logp at FINE, and error goes
 * through logp at SEVERE under the caller's class name. readable lets an array argument or result
 * print its elements.
 */
package com.ibm.websphere.personalization.log;

import java.util.Arrays;
import java.util.logging.Level;

/**
 * Trace and error logging over java.util.logging: entry and exit at FINER, debug at FINE,
 * errors at SEVERE.
 */
public class Logger {
	private final java.util.logging.Logger _logger;

	Logger(java.util.logging.Logger logger) {
		_logger = logger;
	}

	public boolean isEntryExitEnabled() {
		return _logger.isLoggable(Level.FINER);
	}

	public boolean isDebugEnabled() {
		return _logger.isLoggable(Level.FINE);
	}

	public void entering(String className, String methodName) {
		_logger.entering(className, methodName);
	}

	public void entering(String className, String methodName, Object arg) {
		// An Object[] argument is passed as the parameter list itself, and any other value is
		// wrapped as a single parameter.
		_logger.entering(className, methodName, arg instanceof Object[] ? (Object[]) arg : new Object[] { arg });
	}

	public void exiting(String className, String methodName) {
		_logger.exiting(className, methodName);
	}

	public void exiting(String className, String methodName, Object result) {
		_logger.exiting(className, methodName, readable(result));
	}

	public void debug(String methodName, String message) {
		_logger.logp(Level.FINE, _logger.getName(), methodName, message);
	}

	public void debug(String methodName, String message, Object arg) {
		if (arg instanceof Throwable) {
			_logger.logp(Level.FINE, _logger.getName(), methodName, message, (Throwable) arg);
		} else {
			// java.util.logging fills the appended "{0}" with the argument, so an array prints as
			// its element list.
			_logger.logp(Level.FINE, _logger.getName(), methodName, message + " {0}", readable(arg));
		}
	}

	public void error(String className, String methodName, String message, Throwable t) {
		_logger.logp(Level.SEVERE, className, methodName, message, t);
	}

	/** An array logs its elements. */
	private static Object readable(Object o) {
		return (o instanceof Object[]) ? Arrays.asList((Object[]) o) : o;
	}

	public void throwing(String className, String methodName, Throwable t) {
		_logger.throwing(className, methodName, t);
	}
}
