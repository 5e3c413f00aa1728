/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.adaptor.dispatcher;

public class DispatcherException extends Exception {
    private static final long serialVersionUID = 1L;

    public DispatcherException(String message, Throwable cause) {
        super(message, cause);
    }
}
