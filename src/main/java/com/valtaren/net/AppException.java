package com.valtaren.net;

/**
 * The server answered, but not with success (HTTP status other than 200).
 */
public class AppException extends Exception {
	private static final long serialVersionUID = 1L;

	public AppException(String message) {
		super(message);
	}
}
