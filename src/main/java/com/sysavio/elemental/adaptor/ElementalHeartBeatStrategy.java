package com.sysavio.elemental.adaptor;

import com.sysavio.elemental.client.ElementalClient;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.AbstractHeartBeatStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatEvent;

import org.apache.log4j.Logger;

/**
 * A heartbeat command that sends a heartbeat request to a Elemental Media endpoint.
 */
public class ElementalHeartBeatStrategy extends AbstractHeartBeatStrategy implements Runnable {

    private final static Logger logger = Logger.getLogger(ElementalHeartBeatStrategy.class);


    @Override
    protected Runnable getHeartBeatCommand() {
        // This strategy is itself the command, so each heartbeat runs run() against the current
        // resource.
        return this;
    }

    @Override
    public void run() {
        //The resource that this job is heartbeating.
        Resource hbResource = getResource();

        String connectionString = hbResource.getHeartbeatConnectionString();
        String name = hbResource.getName();
        run(name, connectionString);
    }

    /**
     * Internal method given connect string.
     * @param name Connection name (string)
     * @param connectionString
     */
    public void run(String name, String connectionString) {

        // Any exception, including a malformed connection string, becomes a failure event rather
        // than escaping the scheduled task.
        try {
            ElementalClient client = new ElementalClient(connectionString);
            client.heartbeat();
            fireHeartBeatSuccessEvent(newHBEvent("HB for " + name + " is Successful"));
        } catch (Exception e) {
            String msg = "HB for " + name + " failed";
            logger.error(msg, e);
            fireHeartBeatFailureEvent(newHBEvent(msg));
        }

    }

    private ResourceHeartBeatEvent newHBEvent(String msg) {
        return new ResourceHeartBeatEvent(this, getResource(), msg);
    }
}
