/*
 * A checked exception with an optional message; it adds no fields or methods.
 */
package com.torvonix.android.ralrivex.logic.impl.exception;

public class InvalidNextAlarmTimeException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidNextAlarmTimeException() {
		super();
	}

	public InvalidNextAlarmTimeException(String message) {
		super(message);
	}
}
