package com.valtaren.net;

/**
 * No network is connected.
 */
public class NetDisconnectException extends Exception {
	private static final long serialVersionUID = 1L;
}
