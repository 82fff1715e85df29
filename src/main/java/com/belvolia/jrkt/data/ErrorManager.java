package com.belvolia.jrkt.data;

/**
 * Holds the last error message the server sent, for the screens to show.
 */
public class ErrorManager {
	private static ErrorManager instance = new ErrorManager();
	private String error;

	public static ErrorManager getInstance() {
		return instance;
	}

	public synchronized void setError(String error) {
		this.error = error;
	}

	/** 最近一次的服务器错误信息，没有时为null */
	public synchronized String getError() {
		return error;
	}

	private ErrorManager() {
	}
}
