/*
 * Restores the process priority from the oldJobPriority variable that InitializeContextAction
 * saved, and does nothing when no value was saved.
 */
package com.sysavio.elemental.adaptor.action;

import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.core.WorkflowProcess;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class ResetJobPriorityAction implements ActionHandler {

	private static final long serialVersionUID = 5977484965842246287L;

	private static final String OLD_JOB_PRIORITY = "oldJobPriority";

	public void execute(ExecutionContext context) throws Exception {
		String oldJobPriority = (String) context.getVariable(OLD_JOB_PRIORITY);
		// Uses the same blank test as InitializeContextAction, so a whitespace-only value leaves
		// the priority unchanged.
		if (oldJobPriority == null || oldJobPriority.trim().equals("")) {
			// No previous priority saved, nothing to reset
			return;
		} else {
			WorkflowProcess process = (WorkflowProcess) context.getToken()
					.getProcessInstance();
			// The saved text is converted back through ProcessPriority.valueOf before it is
			// applied to the token's process instance.
			process.setPriority(ProcessPriority.valueOf(oldJobPriority));
		}

	}

}
