/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.message.command;

import com.sysavio.workflow.message.WorkflowMessage;

/** Hands a message from an adaptor back to the workflow. */
public interface ICommandExecutor {
    void execute(WorkflowMessage message);
}
