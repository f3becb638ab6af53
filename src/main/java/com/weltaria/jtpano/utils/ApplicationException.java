package com.weltaria.jtpano.utils;

/**
 * Base of the app's own exceptions. Unchecked, so callers catch it only where they choose.
 */
public class ApplicationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ApplicationException(String message) {
		super(message);
	}

	public ApplicationException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public ApplicationException(Throwable throwable) {
		super(throwable);
	}
}
