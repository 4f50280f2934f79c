/*
 * A checked exception that signals a bad loop gap value list and carries an optional message.
 */
package com.torvonix.android.ralrivex.engine;

public class InvalidLoopGapValueListException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidLoopGapValueListException() {
		super();
	}

	public InvalidLoopGapValueListException(String message) {
		super(message);
	}
}
