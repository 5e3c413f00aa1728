/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.resourcemanager.mgmt.heartbeat;

/** The host's side of a heartbeat: told whether each check of a resource succeeded. */
public interface ResourceHeartBeatListener {
    void heartBeatSucceeded(ResourceHeartBeatEvent event);

    void heartBeatFailed(ResourceHeartBeatEvent event);
}
