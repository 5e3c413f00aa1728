/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.message;

public class HTTPPayload {
    private final String content;

    public HTTPPayload(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
