/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.message;

public class HTTPMessage implements IMessage {
    private final HTTPPayload payload;

    public HTTPMessage(HTTPPayload payload) {
        this.payload = payload;
    }

    public HTTPPayload getPayload() {
        return payload;
    }
}
