/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.comm;

/** A device reached over HTTP at a URL. */
public class HTTPDevice implements IDestination {
    private final String url;

    public HTTPDevice(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
