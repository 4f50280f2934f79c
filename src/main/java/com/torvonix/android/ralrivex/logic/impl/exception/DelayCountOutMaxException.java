/*
 * A checked exception that carries only an optional message and has no state.
 */
package com.torvonix.android.ralrivex.logic.impl.exception;

public class DelayCountOutMaxException extends Exception {

	private static final long serialVersionUID = 1L;

	public DelayCountOutMaxException() {
		super();
	}

	public DelayCountOutMaxException(String message) {
		super(message);
	}
}
