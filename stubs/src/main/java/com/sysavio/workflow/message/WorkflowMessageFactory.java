/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.message;

public class WorkflowMessageFactory {

    public static WorkflowMessage createAckMessage(WorkflowMessage request) {
        return new WorkflowMessage(request.getId(), WorkflowMessage.ACK);
    }

    public static WorkflowMessage createNackMessage(WorkflowMessage request) {
        return new WorkflowMessage(request.getId(), WorkflowMessage.NACK);
    }
}
