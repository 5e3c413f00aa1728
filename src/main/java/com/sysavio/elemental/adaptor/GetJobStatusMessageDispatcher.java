/*
 * Answers a one-shot status query for a remote job: performOperation requires jobId, resolves
 * credentials (message first, then configuration) and the destination URL, and asks the client
 * once for the job's status. The result becomes an ACK carrying status and userData plus a
 * task-update command whose percent parameter reports progress. Client failures are rethrown
 * unchecked so the base send turns them into a NACK instead of an exception.
 */
package com.sysavio.elemental.adaptor;

import com.sysavio.elemental.client.ElementalClient;
import com.sysavio.elemental.client.ElementalException;
import com.sysavio.elemental.client.JobStatus;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/**
 * Returns status and progress for the Elemental job
 */
public class GetJobStatusMessageDispatcher extends AbstractMessageDispatcher {

    private static final String STATUS = "status";
    private static final String JOB_ID = "jobId";
    private static final String PERCENT = "percent";
    private static final String USER_DATA = "userData";

    public GetJobStatusMessageDispatcher() {
        super();
    }

    public GetJobStatusMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        Util.validateRequired(workflowMessage,
                JOB_ID);
        String jobId = Util.getStringValueTrimmed(workflowMessage, JOB_ID);

        // getConnectionUrl throws before any client is created if the destination yields no valid
        // URL.
        JobStatus jobStatus = queryStatus(jobId, getAuthenticationData(workflowMessage), getConnectionUrl().toExternalForm());

        WorkflowMessage ack = WorkflowMessageFactory.createAckMessage(workflowMessage);
        ack.putValue(STATUS, jobStatus.getStatus());
        ack.putValue(USER_DATA, jobStatus.getUserData());
        // The message has the same shape the polling dispatcher sends while waiting, so both
        // report progress identically.
        WPCLCommand command = new WPCLCommand("task-update");
        command.addParameter(PERCENT, jobStatus.getPercentage());
        ack.setCommand(command);

        return ack;
    }

    private JobStatus queryStatus(String jobId, AuthenticationData auth, String serverAddress) {
        try {
            ElementalClient elementalClient = new ElementalClient(serverAddress, auth.getUser(), auth.getApiKey());
            return elementalClient.getJobStatus(jobId);
        } catch (ElementalException e) {
            // ElementalException is checked; wrapping it lets it reach the RuntimeException catch
            // in send, which replies with a NACK holding the error text.
            throw new RuntimeException(e);
        }
    }
}
