/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.core;

import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;

/** A jBPM process instance run by the host, with a priority that is never null. */
public class WorkflowProcess extends ProcessInstance {
    private static final long serialVersionUID = 1L;

    private ProcessPriority priority = ProcessPriority.NORMAL;

    public WorkflowProcess(ProcessDefinition definition) {
        super(definition);
    }

    public ProcessPriority getPriority() {
        return priority;
    }

    public void setPriority(ProcessPriority priority) {
        this.priority = priority == null ? ProcessPriority.NORMAL : priority;
    }
}
