/*
 * An unchecked exception, so callers need not declare it, with an optional message.
 */
package com.torvonix.android.ralrivex.logic.impl.exception;

public class NoMediaEffectException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NoMediaEffectException() {
		super();
	}

	public NoMediaEffectException(String message) {
		super(message);
	}
}
