/*
 * Launches a job on the remote server from a workflow message and replies with an ACK holding the
 * new job id. performOperation requires destination and profile, reads the optional settings,
 * picks the input from source or else the first entry of sources, and resolves credentials. With
 * the thread context classloader swapped, it either builds a full Job whose output groups are
 * copied from the named profile and redirected to the destination, or, when an encryption key is
 * given, calls the encryption launch with a smaller set of fields. Checked client and mapping
 * exceptions are rethrown unchecked so send answers with a NACK.
 */
package com.sysavio.elemental.adaptor;

import com.sysavio.elemental.client.ElementalClient;
import com.sysavio.elemental.client.ElementalException;
import com.sysavio.elemental.model.Input;
import com.sysavio.elemental.model.Job;
import com.sysavio.elemental.model.Location;
import com.sysavio.elemental.model.OutputGroup;
import com.sysavio.elemental.model.PostProcess;
import com.sysavio.elemental.model.PreProcess;
import com.sysavio.elemental.model.Profile;
import com.sysavio.elemental.utils.JaxbMapper;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;

/**
 * A message dispatcher that accepts HTTP message parameters from a comman in Watchpoint
 */
public class LaunchJobMessageDispatcher extends AbstractMessageDispatcher {
    private final static Logger logger = Logger.getLogger(LaunchJobMessageDispatcher.class);

    /**
     * Parameter names read from the incoming message; JOB_ID is also the key under which the
     * created job's id is returned.
     */
    public static final String POST_PROCESS_SCRIPT = "postProcessScript";
    public static final String PROCESSED_FILE_DESTINATION = "processedFileDestination";
    public static final String DELETE_SOURCE = "deleteSource";
    public static final String PRE_PROCESS_SCRIPT = "preProcessScript";
    public static final String COPY_LOCAL = "copyLocal";
    public static final String USER_DATA = "userData";
    public static final String AVSYNC_ENABLE = "avsyncEnable";
    public static final String PROGRAM_ID = "programId";
    public static final String PRIORITY = "priority";
    public static final String PROFILE = "profile";
    public static final String DESTINATION = "destination";
    public static final String SOURCES = "sources";
    public static final String SOURCE = "source";
    public static final String ENCRYPTION_KEY = "encryptionKey";
    public static final String JOB_ID = "jobId";

    public LaunchJobMessageDispatcher() {
    }

    public LaunchJobMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /**
     * Interrogates the given WorkflowMessage's parameter for one with the given name
     * @param workflowMessage workflow message
     * @param name parameter name
     * @param atLeastOnce true if the list has to have at least one element
     * @return list of string values
     * @throws RuntimeException if parameter does not exist
     */
    protected List<String> getListParameter(WorkflowMessage workflowMessage, final String name, final boolean atLeastOnce) {
        // The raw value is accepted only if it is a List; an absent parameter or any other type
        // throws.
        Object value = workflowMessage.getParameterValue(name);

        List<String> list = null;
        if (value instanceof List<?>) {
            // Element types are not checked here; callers expect the message to hold strings.
            list = (List<String>) value;

            // With atLeastOnce true an empty list is rejected, so the get(0) in performOperation
            // always finds an element.
            if (atLeastOnce && list.isEmpty()) {
                throw new RuntimeException(String.format("List Parameter %s must have at least one value. ", name));
            }

        } else {
            throw new RuntimeException("List Parameter " + name + " is required");
        }

        return list;
    }

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        // Missing destination or profile fails here, before any server contact, and ends up as a
        // NACK through send.
        Util.validateRequired(workflowMessage,
                 DESTINATION, PROFILE);
        String destination = Util.getStringValueTrimmed(workflowMessage, DESTINATION);
        String profileName = Util.getStringValueTrimmed(workflowMessage, PROFILE);
        // Both are optional and stay null when absent; present values go through longToInteger,
        // e.g. 5L becomes 5.
        Integer priority = longToInteger(Util.getLongValue(workflowMessage, PRIORITY));
        Integer programId = longToInteger(Util.getLongValue(workflowMessage, PROGRAM_ID));
        // Defaults to true so only an explicit value changes it; Boolean.valueOf yields true only
        // for "true" in any case, so "yes" gives false.
        Boolean avsyncEnable = true;
        if (Util.getStringValueTrimmed(workflowMessage, AVSYNC_ENABLE) != null) {
            avsyncEnable = Boolean.valueOf(Util.getStringValueTrimmed(workflowMessage, AVSYNC_ENABLE));
        }

        String userData = Util.getStringValueTrimmed(workflowMessage, USER_DATA);
        // Absent copyLocal or deleteSource gives Boolean.valueOf(null), which is false.
        Boolean copyLocal = Boolean.valueOf(Util.getStringValueTrimmed(workflowMessage, COPY_LOCAL));
        String preProcessScript = Util.getStringValueTrimmed(workflowMessage, PRE_PROCESS_SCRIPT);
        Boolean deleteSource = Boolean.valueOf(Util.getStringValueTrimmed(workflowMessage, DELETE_SOURCE));
        String processedFileDestination = Util.getStringValueTrimmed(workflowMessage, PROCESSED_FILE_DESTINATION);
        String postProcessScript = Util.getStringValueTrimmed(workflowMessage, POST_PROCESS_SCRIPT);
        String encryptionKey = Util.getStringValueTrimmed(workflowMessage, ENCRYPTION_KEY);

        // A single source wins; the sources list is read only when source is absent, e.g. sources
        // [a, b] with no source gives a.
        String source = Util.getStringValueTrimmed(workflowMessage, SOURCE);
        if (source == null) {
            source = getListParameter(workflowMessage, SOURCES, true).get(0);
        }

        AuthenticationData auth = getAuthenticationData(workflowMessage);

        //Use this class's classloader as context classloader while working with the client, restored afterwards
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
         try {
            // The saved loader is restored in finally on every path, including both returns and
            // any exception from client creation or launch.
            Thread.currentThread().setContextClassLoader(LaunchJobMessageDispatcher.class.getClassLoader());
            // Credentials are passed as resolved, so they may be null when neither message nor
            // configuration supplied them.
            ElementalClient elementalClient =
                    new ElementalClient(getConnectionUrl().toExternalForm(),
                            auth.getUser(), auth.getApiKey());

             // A null or empty key selects the full Job path; a non-empty key sends only profile,
             // source, destination, key and userData, so priority, programId, avsync and pre/post
             // process settings are not used.
             if (encryptionKey == null || encryptionKey.isEmpty()) {
                 logger.debug("Launching a job without encryption.");

                 Job job = new Job();
                 job.setAvsyncEnable(avsyncEnable);
                 job.setInput(new Input(new Location(source), programId));
                 job.setPriority(priority);
                 job.setProfile(profileName);
                 job.setUserData(userData);
                 // Location objects are built even when the script or destination values are null.
                 job.setPostProcess(
                         new PostProcess(deleteSource,
                                 new Location(processedFileDestination),
                                 new Location(postProcessScript))
                 );
                 job.setPreProcess(new PreProcess(copyLocal, new Location(preProcessScript)));

                 // Needs a server round trip to fetch the profile; its failure surfaces as
                 // ElementalException and is wrapped below.
                 setOutputGroups(job, profileName, elementalClient, destination);

                 // The guard skips serializing the job to XML when debug logging is off; a mapping
                 // failure is caught as JAXBException.
                 if (logger.isDebugEnabled()) {
                     logger.debug(JaxbMapper.toXmlWithFormated(job));
                 }

                 // The id returned by the server is the only job data placed in the ACK.
                 String jobId = elementalClient.launchJob(job);
                 logger.info(String.format("Elemental Job created: %s.", jobId));

                 WorkflowMessage ack = WorkflowMessageFactory.createAckMessage(workflowMessage);
                 ack.putValue(JOB_ID, jobId);

                 return ack;
             } else {
                 logger.debug("Launching a job with encryption.");
                 String jobId = elementalClient.launchJobWithEncryption(profileName, source, destination, encryptionKey, userData);
                 logger.info(String.format("Elemental Job created: %s.", jobId));

                 WorkflowMessage ack = WorkflowMessageFactory.createAckMessage(workflowMessage);
                 ack.putValue(JOB_ID, jobId);

                 return ack;
             }
        } catch (ElementalException e) {
            // Wrapping as unchecked lets send convert the failure into a NACK with the error text.
            throw new RuntimeException(e);
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        } finally {
            // Runs after the return value is computed, so the caller's classloader is back before
            // send serializes the response.
            Thread.currentThread().setContextClassLoader(cl);
        }
    }

    /**
     * Fetches the profile by name, rewrites each group's destination URI in place and attaches the
     * same list to the job, so the job keeps every profile group with only the destination
     * changed; a group with none of the five settings types passes through untouched.
     */
    private void setOutputGroups(Job job, String profileName,
            ElementalClient elementalClient, String destination) throws ElementalException {
        Profile profile = elementalClient.getProfileSettings(profileName);

        List<OutputGroup> outputGroups = profile.getOutputGroups();
        // Only the first non-null settings type per group is rewritten, in the order file, Apple
        // Live, DASH ISO, MS Smooth, HDS.
        for (OutputGroup og : outputGroups) {
            if (og.getFileGroupSettings() != null) {
                og.getFileGroupSettings().getDestination().setUri(destination);
            } else if (og.getAppleLiveGroupSettings() != null) {
                og.getAppleLiveGroupSettings().getDestination().setUri(destination);
            } else if (og.getDashISOGroupSettings() != null) {
                og.getDashISOGroupSettings().getDestination().setUri(destination);
            } else if (og.getMsSmoothGroupSettings() != null) {
                og.getMsSmoothGroupSettings().getDestination().setUri(destination);
            } else if (og.getHdsGroupSettings() != null) {
                og.getHdsGroupSettings().getDestination().setUri(destination);
            }
        }

        job.setOutputGroups(outputGroups);
    }

    /**
     * intValue keeps only the low 32 bits, e.g. 4294967297L becomes 1.
     */
    private Integer longToInteger(Long longValue) {
        return longValue == null ? null : longValue.intValue();
    }
}
