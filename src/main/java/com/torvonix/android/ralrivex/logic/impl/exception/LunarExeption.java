/*
 * A checked exception created either bare or with a message.
 */
package com.torvonix.android.ralrivex.logic.impl.exception;

public class LunarExeption extends Exception {

	private static final long serialVersionUID = 1L;

	public LunarExeption() {
		super();
	}

	public LunarExeption(String message) {
		super(message);
	}
}
