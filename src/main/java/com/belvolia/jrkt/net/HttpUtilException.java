package com.belvolia.jrkt.net;

/**
 * Thrown when a request cannot be made or its reply cannot be read.
 */
public class HttpUtilException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpUtilException(Throwable cause) {
		super(cause);
	}
}
