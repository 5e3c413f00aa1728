/*
 * Checked exception the Elemental client uses to wrap server error replies, SSL setup failures,
 * and XML parse or XPath failures.
 */
package com.sysavio.elemental.client;

public class ElementalException extends Exception {

	private static final long serialVersionUID = 4711756328531062038L;

	public ElementalException() {
		super();
	}

	public ElementalException(String message, Throwable cause) {
		super(message, cause);
	}

	public ElementalException(String message) {
		super(message);
	}

	public ElementalException(Throwable cause) {
		super(cause);
	}
}
