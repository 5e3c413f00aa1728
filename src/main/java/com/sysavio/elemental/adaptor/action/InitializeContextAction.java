/*
 * Prepares a jBPM process's variables before work starts. If no priority has been saved yet, it
 * records the process's current priority as oldJobPriority, which ResetJobPriorityAction reads
 * back. It copies the resource allocated to this token into resource, mirrors that value into a
 * per-token host variable, and defaults taskId and profilerId to empty strings.
 */
package com.sysavio.elemental.adaptor.action;

import com.sysavio.workflow.core.WorkflowProcess;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class InitializeContextAction implements ActionHandler {

	private static final long serialVersionUID = 7758619443590596779L;

	private static final String TASK_ID = "taskId";

	private static final String PROFILER_ID = "profilerId";

	private static final String OLD_JOB_PRIORITY = "oldJobPriority";

	private static final String RESOURCE = "resource";

	private Logger logger = Logger.getLogger(InitializeContextAction.class);

	public void execute(ExecutionContext context) throws Exception {

		// Initializing OLD_JOB_PRIORITY variable
		String oldJobPriority = (String) context.getVariable(OLD_JOB_PRIORITY);
		// Blank or whitespace-only counts as unset, so a priority that is already saved is kept
		// rather than overwritten.
		if (oldJobPriority == null || oldJobPriority.trim().equals("")) {
			// The token's process instance must be a WorkflowProcess, otherwise the cast throws
			// ClassCastException.
			WorkflowProcess process = (WorkflowProcess) context.getToken()
					.getProcessInstance();
			context.setVariable(OLD_JOB_PRIORITY, process.getPriority()
					.toString());
		}

		// Initializing RESOURCE variable
		String systemAllocatedResourceVariable = "_allocated_resource_"
				+ context.getToken().getId();
		String systemAllocatedResource = (String) context
				.getProcessInstance()
				.getContextInstance()
				.getTransientVariable(systemAllocatedResourceVariable);
		logger.debug("Allocated resource for work order ["
				+ context.getToken().getId() + "] = "
				+ systemAllocatedResource);
		// Only a non-blank allocation overwrites resource, otherwise the existing resource value
		// is left as is.
		if (systemAllocatedResource != null
				&& !systemAllocatedResource.trim().equals("")) {
			context.setVariable(RESOURCE, systemAllocatedResource);
		}

		// Saving the _resource_host variable for this token
		String resourceHostVariable = "_resource_host_"
				+ context.getToken().getId();
		// Copies whatever resource now holds, which may be null, under a key such as
		// "_resource_host_17".
		context.setVariable(resourceHostVariable,
				context.getVariable(RESOURCE));

		// Initializing TASK_ID variable
		String taskId = (String) context.getVariable(TASK_ID);
		// Only null is replaced, so an existing empty or filled value stays.
		if (taskId == null) {
			context.setVariable(TASK_ID, "");
		}

		// Initializing PROFILER_ID variable
		String profilerId = (String) context.getVariable(PROFILER_ID);
		if (profilerId == null) {
			context.setVariable(PROFILER_ID, "");
		}

	}

}
