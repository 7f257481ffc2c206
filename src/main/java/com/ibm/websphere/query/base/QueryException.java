/*
 * A checked query failure that carries a message and its cause.
 */
package com.ibm.websphere.query.base;

public class QueryException extends Exception {
	public QueryException(String message, Throwable cause) {
		super(message, cause);
	}
}
