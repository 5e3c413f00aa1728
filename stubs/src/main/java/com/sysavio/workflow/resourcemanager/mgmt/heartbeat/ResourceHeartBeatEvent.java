/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.resourcemanager.mgmt.heartbeat;

import com.sysavio.workflow.resourcemanager.entities.Resource;

import java.util.EventObject;

public class ResourceHeartBeatEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final Resource resource;
    private final String message;

    public ResourceHeartBeatEvent(Object source, Resource resource, String message) {
        super(source);
        this.resource = resource;
        this.message = message;
    }

    public Resource getResource() {
        return resource;
    }

    public String getMessage() {
        return message;
    }
}
