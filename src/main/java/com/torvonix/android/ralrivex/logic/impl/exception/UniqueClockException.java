/*
 * A checked exception with no state beyond the optional message.
 */
package com.torvonix.android.ralrivex.logic.impl.exception;

public class UniqueClockException extends Exception {

	private static final long serialVersionUID = 1L;

	public UniqueClockException() {
		super();
	}

	public UniqueClockException(String message) {
		super(message);
	}
}
