/*
 * An application exception that carries an int status code. The negative constants name local
 * kinds of failure: I/O, JSON, unsupported encoding, server, and timeout.
 */
package com.weltaria.jtpano.utils;

public class DataAccessException extends ApplicationException {
	public final static int EXCEPTION_IO = -1;
	public final static int EXCEPTION_JSON = -2;
	public final static int EXCEPTION_UNSUPPORT_ENCODE = -3;
	public final static int EXCEPTION_SERVER = -4;
	public final static int EXCEPTION_TIMEOUT = -5;
	
	/**
	 * Stays 0 with the message-only and message-plus-cause constructors; the cause-only
	 * constructor sets EXCEPTION_IO.
	 */
	private int statusCode;

	public DataAccessException(String message) {
		super(message);
	}

	public DataAccessException(int status,String message) {
		super(message);
		this.statusCode = status;
	}

	public DataAccessException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public DataAccessException(Throwable throwable) {
		super(throwable);
		this.statusCode = EXCEPTION_IO;
	}
	
	public DataAccessException(int status,Throwable throwable) {
		super(throwable);
		this.statusCode = status;
	}
	
	public DataAccessException(int status,String message,Throwable throwable) {
		super(message, throwable);
		this.statusCode = status;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
