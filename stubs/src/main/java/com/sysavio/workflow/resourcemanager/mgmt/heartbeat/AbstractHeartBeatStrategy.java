/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.resourcemanager.mgmt.heartbeat;

import com.sysavio.workflow.resourcemanager.entities.Resource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Checks one resource; the host's scheduler runs the command that a strategy gives. */
public abstract class AbstractHeartBeatStrategy {
    private Resource resource;
    private final List<ResourceHeartBeatListener> listeners = new CopyOnWriteArrayList<ResourceHeartBeatListener>();

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public void addListener(ResourceHeartBeatListener listener) {
        listeners.add(listener);
    }

    protected abstract Runnable getHeartBeatCommand();

    /** What the host's scheduler does at each heartbeat: runs the strategy's command once. */
    public void heartBeat() {
        getHeartBeatCommand().run();
    }

    protected void fireHeartBeatSuccessEvent(ResourceHeartBeatEvent event) {
        for (ResourceHeartBeatListener listener : listeners) {
            listener.heartBeatSucceeded(event);
        }
    }

    protected void fireHeartBeatFailureEvent(ResourceHeartBeatEvent event) {
        for (ResourceHeartBeatListener listener : listeners) {
            listener.heartBeatFailed(event);
        }
    }
}
