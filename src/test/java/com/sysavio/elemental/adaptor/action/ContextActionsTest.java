/*
 * Checks InitializeContextAction and ResetJobPriorityAction on a process with an empty definition,
 * each run on its root token. Initialize stores the priority in oldJobPriority only on its first
 * run, copies a non-blank transient allocation into resource and the per-token host variable, and
 * fills missing taskId and profilerId with empty text. Reset puts the saved priority back, and
 * leaves the priority as it is when nothing was saved.
 */
package com.sysavio.elemental.adaptor.action;

import static org.junit.Assert.assertEquals;

import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.core.WorkflowProcess;

import org.jbpm.context.exe.ContextInstance;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ExecutionContext;
import org.junit.Test;

public class ContextActionsTest {

    private final WorkflowProcess process = new WorkflowProcess(ProcessDefinition.createNewProcessDefinition());
    private final ContextInstance variables = process.getContextInstance();
    /**
     * The root token's id ends the per-token variable names "_allocated_resource_" and
     * "_resource_host_".
     */
    private final long token = process.getRootToken().getId();

    private void run(ActionHandler action) throws Exception {
        action.execute(new ExecutionContext(process.getRootToken()));
    }

    @Test
    public void initializeSavesThePriorityOnceAndCopiesTheAllocatedResource() throws Exception {
        process.setPriority(ProcessPriority.HIGH);
        variables.setVariable("taskId", "t-1");
        variables.setTransientVariable("_allocated_resource_" + token, "enc-2");

        run(new InitializeContextAction());
        // The second run sees LOW, but oldJobPriority must still hold HIGH from the first.
        process.setPriority(ProcessPriority.LOW);
        run(new InitializeContextAction());

        assertEquals("HIGH", variables.getVariable("oldJobPriority"));
        assertEquals("enc-2", variables.getVariable("resource"));
        assertEquals("enc-2", variables.getVariable("_resource_host_" + token));
        assertEquals("t-1", variables.getVariable("taskId"));
        assertEquals("", variables.getVariable("profilerId"));
    }

    @Test
    public void initializeWithoutAnAllocationKeepsTheResource() throws Exception {
        variables.setVariable("resource", "enc-1");
        // A blank allocation counts as none, so the existing resource is kept and copied to the
        // host variable.
        variables.setTransientVariable("_allocated_resource_" + token, " ");

        run(new InitializeContextAction());

        assertEquals("enc-1", variables.getVariable("resource"));
        assertEquals("enc-1", variables.getVariable("_resource_host_" + token));
        assertEquals("", variables.getVariable("taskId"));
    }

    @Test
    public void resetRestoresTheSavedPriorityOnlyWhenOneIsSaved() throws Exception {
        process.setPriority(ProcessPriority.URGENT);
        // Reset before any initialize has no saved priority and must leave URGENT in place.
        run(new ResetJobPriorityAction());
        assertEquals(ProcessPriority.URGENT, process.getPriority());

        process.setPriority(ProcessPriority.LOW);
        run(new InitializeContextAction());
        process.setPriority(ProcessPriority.HIGH);
        run(new ResetJobPriorityAction());
        assertEquals(ProcessPriority.LOW, process.getPriority());
    }
}
