/*
 * A checked exception with no fields of its own, created with or without a message.
 */
package com.torvonix.android.ralrivex.logic.impl.exception;

public class UnsupportLoopTypeException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportLoopTypeException() {
		super();
	}

	public UnsupportLoopTypeException(String message) {
		super(message);
	}
}
