/*
 * Blocks until a remote job stops running, pushing progress to the workflow while it waits.
 * performOperation requires jobId, picks a polling interval from the message delay, else the
 * configured POLLING_INTERVAL, else 60 seconds, and queries status. While the job runs it sends a
 * task-update ACK through the registry's command executor, sleeps, and queries again. An error
 * status throws, which send turns into a NACK; any other final status is returned as an ACK.
 */
package com.sysavio.elemental.adaptor;

import com.sysavio.elemental.client.ElementalClient;
import com.sysavio.elemental.client.ElementalException;
import com.sysavio.elemental.client.JobStatus;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.command.ICommandExecutor;

import org.apache.log4j.Logger;

/**
 * A message dispatcher that accepts HTTP message parameters from a comman in Watchpoint
 */
public class WaitForJobCompletionMessageDispatcher extends AbstractMessageDispatcher {
    /**
     * Seconds; multiplied by 1000 before sleeping.
     */
    private final static long DEFAULT_POLLING_INTERVAL = 60; //in seconds
    private static Logger logger = Logger.getLogger(WaitForJobCompletionMessageDispatcher.class);
    /**
     * Read only when the message has no delay; Long.valueOf on non-numeric text throws
     * NumberFormatException, which send reports as a NACK.
     */
    private static final String POLLING_INTERVAL = "POLLING_INTERVAL";
    private static final String STATUS = "status";
    private static final String DELAY = "delay";
    private static final String JOB_ID = "jobId";
    private static final String PERCENT = "percent";
    private static final String USER_DATA = "userData";

    public WaitForJobCompletionMessageDispatcher() {
        super();
    }

    public WaitForJobCompletionMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        Util.validateRequired(workflowMessage,
                JOB_ID);
        String jobId = Util.getStringValueTrimmed(workflowMessage, JOB_ID);
        Long delay = Util.getLongValue(workflowMessage, DELAY);
        String serverAddress = getConnectionUrl().toExternalForm();
        AuthenticationData auth = getAuthenticationData(workflowMessage);
        Long pollingInterval;
        // The message delay takes precedence, e.g. delay 10 sleeps 10000 ms between polls whatever
        // the configuration says.
        if (delay != null) {
            pollingInterval = delay;
        } else {
            String delayInAdaptor = getConfiguration().getParameterValue(POLLING_INTERVAL);
            if (delayInAdaptor != null) {
                pollingInterval = Long.valueOf(delayInAdaptor);
            } else {
                pollingInterval = DEFAULT_POLLING_INTERVAL;
            }
        }

        try {
            ElementalClient elementalClient = new ElementalClient(serverAddress, auth.getUser(), auth.getApiKey());

            JobStatus jobStatus = elementalClient.getJobStatus(jobId);
            // Status is fetched once before the loop, so a job already finished returns at once
            // with no intermediate updates.
            while (jobStatus.isRunning()) {
                logger.debug("Got status for job # " + jobId + ": " + jobStatus);

                // Intermediate updates go straight to the command executor; only the final message
                // is returned to send.
                sendMessageToWorkflow(createResponseMessage(workflowMessage, jobStatus));

                try {
                    Thread.sleep(pollingInterval * 1000);
                } catch (InterruptedException e) {
                    //Don't care that we were interrupted
                }
                jobStatus = elementalClient.getJobStatus(jobId);
            }

            // Checked only after the job leaves the running state; when error messages exist their
            // combined text goes into the exception.
            if(jobStatus.isError()) {
                if(jobStatus.getErrorMessages() != null){
                    throw new RuntimeException(String.format("Job %s failed with the following message: %s", jobId, jobStatus.getAllErrors()));
                } else {
                    throw new RuntimeException(String.format("Job %s failed", jobId));
                }

            }
             // The final ACK has the same shape as the intermediate updates, carrying the last
             // status, userData and percent.
             return createResponseMessage(workflowMessage, jobStatus);

        } catch (ElementalException e) {
            throw new RuntimeException(e);
        }
    }

    private void sendMessageToWorkflow(WorkflowMessage msg) {
        // The executor is looked up from the default registry on every update rather than held in
        // a field.
        ICommandExecutor executor = (ICommandExecutor) ServiceRegistry.getDefault().lookup(ICommandExecutor.class);
        executor.execute(msg);
    }

    private WorkflowMessage createResponseMessage(WorkflowMessage workflowMessage, JobStatus jobStatus) {
        WorkflowMessage result = WorkflowMessageFactory.createAckMessage(workflowMessage);
        result.putValue(STATUS, jobStatus.getStatus());
        result.putValue(USER_DATA, jobStatus.getUserData());
        WPCLCommand command = new WPCLCommand("task-update");
        command.addParameter(PERCENT, jobStatus.getPercentage());
        result.setCommand(command);
        return result;
    }
}
