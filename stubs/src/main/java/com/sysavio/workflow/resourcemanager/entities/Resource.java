/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.resourcemanager.entities;

/** A server the host allocates work to and checks with a heartbeat. */
public class Resource {
    private final String name;
    private final String heartbeatConnectionString;
    private final int maximumConnections;
    private final int usedConnections;

    public Resource(String name, String heartbeatConnectionString, int maximumConnections, int usedConnections) {
        this.name = name;
        this.heartbeatConnectionString = heartbeatConnectionString;
        this.maximumConnections = maximumConnections;
        this.usedConnections = usedConnections;
    }

    public String getName() {
        return name;
    }

    public String getHeartbeatConnectionString() {
        return heartbeatConnectionString;
    }

    public int getRemainingConnections() {
        return maximumConnections - usedConnections;
    }
}
