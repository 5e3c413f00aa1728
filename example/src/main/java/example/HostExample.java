/*
 * The host's part, done as the Sysavio workflow host does it: creates the adaptor's real classes,
 * hands them what the host would, calls them and prints what comes back.
 */
package example;

import com.sysavio.elemental.adaptor.AbstractMessageDispatcher;
import com.sysavio.elemental.adaptor.ElementalHeartBeatStrategy;
import com.sysavio.elemental.adaptor.GetJobStatusMessageDispatcher;
import com.sysavio.elemental.adaptor.LaunchJobMessageDispatcher;
import com.sysavio.elemental.adaptor.WaitForJobCompletionMessageDispatcher;
import com.sysavio.elemental.adaptor.action.InitializeContextAction;
import com.sysavio.elemental.adaptor.action.ResetJobPriorityAction;
import com.sysavio.elemental.adaptor.allocation.ElementalAllocationStrategy;
import com.sysavio.elemental.model.JobBuilder;
import com.sysavio.elemental.utils.JaxbMapper;
import com.sysavio.workflow.adaptor.conf.DispatcherConfiguration;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.command.ICommandExecutor;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatEvent;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatListener;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.graph.exe.Token;

/**
 * Command-line driver for the adaptor's classes: the first argument picks a mode, and each mode
 * builds the adaptor objects from the remaining arguments, calls them once and prints what they
 * return.
 */
public class HostExample {

    public static void main(String[] args) throws Exception {
        // No arguments map to the empty string, which falls to the default branch; it prints the
        // usage text and exits with status 2.
        switch (args.length == 0 ? "" : args[0]) {
            case "launch": case "status": case "wait": dispatch(args); break;
            case "heartbeat": heartbeat(args[1], args[2]); break;
            case "allocate": allocate(args); break;
            // The priority name goes through ProcessPriority.valueOf, so an unknown name throws
            // IllegalArgumentException; the allocated resource is optional and stays null when
            // only two arguments are given.
            case "context": context(ProcessPriority.valueOf(args[1]), args.length > 2 ? args[2] : null); break;
            case "build": build(args[1], args[2], args[3], args[4]); break;
            default:
                System.err.println("usage: launch|status|wait SERVER_URL MESSAGE_FILE [ADAPTOR_PROPERTIES]\n"
                        + "       heartbeat NAME CONNECTION_STRING\n"
                        + "       allocate GROUP [KEY[,KEY...]] NAME:MAX:USED...\n"
                        + "       context PRIORITY [ALLOCATED_RESOURCE]\n"
                        + "       build PROFILE SOURCE DESTINATION USER_DATA");
                System.exit(2);
        }
    }

    /**
     * Builds the job offline, with no server call: avsync on, program id 1, local copy on and
     * source deletion off are fixed, and only profile, source, destination and user data come from
     * the command line; the job is printed as indented XML.
     */
    private static void build(String profile, String source, String destination, String userData) throws Exception {
        System.out.println(JaxbMapper.toXmlWithFormated(JobBuilder.job().withProfile(profile).withUser_data(userData)
                .withAvsync_enable(true).withInput().withFile_input().withUri(source).endFile_input().withProgram_id(1)
                .endInput().withDestination().withUri(destination).endDestination()
                .withPre_process().withCopy_local(true).endPre_process()
                .withPost_process().withDelete_source(false).endPost_process().build()));
    }

    /**
     * An optional fourth argument names a properties file; without it the configuration is empty,
     * so every getParameterValue lookup returns null.
     */
    private static void dispatch(String[] args) throws Exception {
        Properties properties = new Properties();
        if (args.length > 3) {
            try (Reader reader = Files.newBufferedReader(Paths.get(args[3]))) {
                properties.load(reader);
            }
        }
        DispatcherConfiguration conf = new DispatcherConfiguration(properties);
        HTTPDevice server = new HTTPDevice(args[1]);
        // Any mode other than "launch" or "status" gets the wait dispatcher; main routes only
        // "launch", "status" and "wait" here, so that branch means "wait".
        AbstractMessageDispatcher dispatcher = args[0].equals("launch") ? new LaunchJobMessageDispatcher(conf, server)
                : args[0].equals("status") ? new GetJobStatusMessageDispatcher(conf, server)
                : new WaitForJobCompletionMessageDispatcher(conf, server);
        // The wait dispatcher reports progress through the ICommandExecutor in the default
        // ServiceRegistry (the tests collect three updates that way), so one is registered here to
        // print each update as XML before the final reply.
        if (args[0].equals("wait")) {
            ServiceRegistry.getDefault().register(ICommandExecutor.class, message -> {
                try {
                    System.out.println("progress: " + XMLDocumentUtility.convertToString(
                            Marshaller.newMarshaller().marshal(message)));
                } catch (Exception e) {
                    // A marshalling failure is rethrown unchecked, which ends the dispatch.
                    throw new RuntimeException(e);
                }
            });
        }
        // The message file is read as UTF-8 and sent unchanged as the HTTP payload; the
        // dispatcher's reply payload text is printed.
        String request = new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8);
        System.out.println(dispatcher.send(new HTTPMessage(new HTTPPayload(request))).getPayload().getContent());
    }

    /**
     * The resource is given the name and connection string, with 1 and 0 in the two count slots
     * (MAX and USED in the allocate syntax); the listener prints whichever event the strategy
     * raises.
     */
    private static void heartbeat(String name, String connectionString) {
        ElementalHeartBeatStrategy strategy = new ElementalHeartBeatStrategy();
        strategy.setResource(new Resource(name, connectionString, 1, 0));
        strategy.addListener(new ResourceHeartBeatListener() {
            public void heartBeatSucceeded(ResourceHeartBeatEvent event) {
                System.out.println("success event: " + event.getMessage());
            }

            public void heartBeatFailed(ResourceHeartBeatEvent event) {
                System.out.println("failure event: " + event.getMessage());
            }
        });
        // The tests read the collected events as soon as heartBeat returns, so the listener has
        // already been called by then.
        strategy.heartBeat();
    }

    /**
     * Arguments after the group name with exactly two colons become resources NAME:MAX:USED; any
     * other argument is the comma-separated key list, and a later one replaces an earlier one. For
     * "enc k1,k2 e1:10:9 e2:10:2" the resources are e1 and e2 and the keys are k1 and k2.
     */
    private static void allocate(String[] args) {
        List<Resource> resources = new ArrayList<Resource>();
        String keys = null;
        for (int i = 2; i < args.length; i++) {
            String[] resource = args[i].split(":");
            // A non-numeric MAX or USED throws NumberFormatException.
            if (resource.length == 3) {
                resources.add(new Resource(resource[0], null, Integer.parseInt(resource[1]), Integer.parseInt(resource[2])));
            } else {
                keys = args[i];
            }
        }
        ResourceGroup group = new ResourceGroup(args[1], resources);
        ElementalAllocationStrategy strategy = new ElementalAllocationStrategy();
        if (keys == null) {
            // Without keys, a single unkeyed allocation is made; with keys, each key is allocated
            // in order, and the tests show that a repeated key returns the same resource.
            System.out.println("allocated: " + strategy.allocateResource(group).getName());
        } else {
            for (String key : keys.split(",")) {
                System.out.println(key + " -> " + strategy.allocateResource(group, key).getName());
            }
        }
    }

    /**
     * Runs the context actions on a process built from an empty definition, driven through its
     * root token.
     */
    private static void context(ProcessPriority priority, String allocatedResource) throws Exception {
        WorkflowProcess process = new WorkflowProcess(ProcessDefinition.createNewProcessDefinition());
        process.setPriority(priority);
        Token token = process.getRootToken();
        if (allocatedResource != null) {
            // The transient variable name ends in the root token's id; InitializeContextAction
            // reads that name and copies the value into resource.
            process.getContextInstance().setTransientVariable("_allocated_resource_" + token.getId(), allocatedResource);
        }
        new InitializeContextAction().execute(new ExecutionContext(token));
        // The TreeMap sorts the variables by name so the printed order is stable.
        System.out.println("variables: " + new TreeMap<Object, Object>(process.getContextInstance().getVariables()));
        // Moves to the next constant: (ordinal + 1) % length wraps the last constant round to
        // index 0. The second initialize run then shows that the saved priority keeps the first
        // value.
        process.setPriority(ProcessPriority.values()[(priority.ordinal() + 1) % ProcessPriority.values().length]);
        new InitializeContextAction().execute(new ExecutionContext(token));
        System.out.println("priority " + process.getPriority() + ", after a second run variables: "
                + new TreeMap<Object, Object>(process.getContextInstance().getVariables()));
        // Reset puts back the priority saved by the first initialize run, undoing the change made
        // above.
        new ResetJobPriorityAction().execute(new ExecutionContext(token));
        System.out.println("priority after reset: " + process.getPriority());
    }
}
