/*
 * Drives the launch, status and wait dispatchers and the heartbeat strategy over HTTP against two
 * local ElementalServer instances: one open, and one that requires a user and key. send turns
 * name/value pairs into a WorkflowMessage request, posts it through a dispatcher and unmarshals
 * the reply. keptJob then fetches the job XML the server stored under the returned jobId, so
 * assertions check what actually reached the server. Both servers start once per class and keep
 * their jobs across tests, so each test launches the jobs it reads.
 */
package com.sysavio.elemental.adaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.adaptor.conf.DispatcherConfiguration;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.command.ICommandExecutor;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatEvent;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatListener;

import java.io.File;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Nodes;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.elemental.ElementalServer;

/** Jobs 1 to 6 through the adaptor's classes, against the Elemental stand-in. */
public class ElementalJobsTest {
    /**
     * As a class rule, the folder exists before start runs and is deleted after stop.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static ElementalServer server;
    static ElementalServer securedServer;
    static String source;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets each server take a free port, which url reads back through getPort; null
        // user and key leave the first server open.
        server = new ElementalServer(0, null, null);
        securedServer = new ElementalServer(0, "alice", "s3cret");
        server.start();
        securedServer.start();
        // The source file's content "movie" is what the wait test expects to find copied to the
        // destination.
        File file = folder.newFile("a.mov");
        Files.write(file.toPath(), "movie".getBytes());
        source = file.getPath();
    }

    @AfterClass
    public static void stop() {
        server.stop();
        securedServer.stop();
    }

    static String url(ElementalServer target) {
        return "http://127.0.0.1:" + target.getPort();
    }

    /**
     * Parameters alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException.
     * The fixed id "41" must come back in the reply, which shows the reply belongs to this
     * request.
     */
    static WorkflowMessage send(AbstractMessageDispatcher dispatcher, Object... parameters) throws Exception {
        WorkflowMessage request = new WorkflowMessage("41", WorkflowMessage.REQUEST);
        for (int i = 0; i < parameters.length; i += 2) {
            request.putValue((String) parameters[i], parameters[i + 1]);
        }
        String xml = XMLDocumentUtility.convertToString(Marshaller.newMarshaller().marshal(request));
        String reply = dispatcher.send(new HTTPMessage(new HTTPPayload(xml))).getPayload().getContent();
        WorkflowMessage response = Unmarshaller.unmarshal(XMLDocumentUtility.loadXml(reply));
        assertEquals("41", response.getId());
        return response;
    }

    /**
     * Configuration pairs are optional; with none, the dispatcher's configuration returns null for
     * every name.
     */
    static LaunchJobMessageDispatcher launcher(ElementalServer target, String... configuration) {
        return new LaunchJobMessageDispatcher(configuration(configuration), new HTTPDevice(url(target)));
    }

    static DispatcherConfiguration configuration(String... pairs) {
        Properties properties = new Properties();
        for (int i = 0; i < pairs.length; i += 2) {
            properties.setProperty(pairs[i], pairs[i + 1]);
        }
        return new DispatcherConfiguration(properties);
    }

    /**
     * ACK is asserted first because only an acknowledged launch carries a jobId the server can
     * look up.
     */
    static Document keptJob(ElementalServer target, WorkflowMessage ack) throws Exception {
        assertEquals(WorkflowMessage.ACK, ack.getType());
        return new Builder().build(new StringReader(target.getJob((String) ack.getParameterValue("jobId")).xml));
    }

    /**
     * Launches an mp4 job carrying user data "order 7" and returns its id; the status test expects
     * that user data back.
     */
    static String launch(String destination, String path) throws Exception {
        return (String) send(launcher(server), "profile", "mp4", "destination", destination, "source", path,
                "userData", "order 7").getParameterValue("jobId");
    }

    /**
     * The error text is passed as the assertion message, so a failure shows the actual reason.
     */
    static void assertNack(WorkflowMessage reply, String reason) {
        assertEquals(WorkflowMessage.NACK, reply.getType());
        String error = (String) reply.getParameterValue("error-message");
        assertTrue(error, error.contains(reason));
    }

    /**
     * With a sources list, the first entry becomes the file_input uri; priority and avsyncEnable
     * are copied into the job.
     */
    @Test
    public void launchPutsTheDestinationIntoEveryGroupOfTheProfile() throws Exception {
        WorkflowMessage ack = send(launcher(server), "profile", "adaptive encrypted", "destination", "/out/a",
                "sources", Arrays.asList(source, "/in/second.mov"), "priority", "60", "avsyncEnable", "false");

        Document job = keptJob(server, ack);
        Nodes uris = job.query("//destination/uri");
        // The profile has four destination uri elements, and every one must carry the message's
        // destination.
        assertEquals(4, uris.size());
        for (int i = 0; i < uris.size(); i++) {
            assertEquals("/out/a", uris.get(i).getValue());
        }
        assertEquals(source, job.query("/job/input/file_input/uri").get(0).getValue());
        assertEquals("60", job.query("/job/priority").get(0).getValue());
        assertEquals("false", job.query("/job/avsync_enable").get(0).getValue());
    }

    @Test
    public void launchWithoutWhatItNeedsIsRefused() throws Exception {
        // Each refusal names what is missing: the destination, or sources when neither source nor
        // sources is given. An empty list fails with "at least one value", and an unknown profile
        // name fails because its id resolves to null.
        assertNack(send(launcher(server), "profile", "mp4", "source", source), "destination");
        assertNack(send(launcher(server), "profile", "mp4", "destination", "/out/a"), "sources is required");
        assertNack(send(launcher(server), "profile", "mp4", "destination", "/out/a",
                "sources", Collections.emptyList()), "at least one value");
        assertNack(send(launcher(server), "profile", "hevc", "destination", "/out/a", "source", source),
                "profile with id null");
    }

    @Test
    public void encryptedLaunchPostsTheJobMadeFromTheProfile() throws Exception {
        Document job = keptJob(server, send(launcher(server), "profile", "adaptive encrypted",
                "destination", "/out/e", "source", source, "encryptionKey", "vmx-42", "userData", "order 8"));

        assertEquals("vmx-42", job.query("//verimatrix_settings/resourceid").get(0).getValue());
        assertEquals(source, job.query("/job/input/file_input/uri").get(0).getValue());
        assertEquals("order 8", job.query("/job/user_data").get(0).getValue());
        // Profile id and job name must not be copied into the posted job.
        assertEquals(0, job.query("//id | /job/name").size());

        // The mp4 profile has no verimatrix settings, so an encryption key cannot be placed and
        // the launch is refused, naming resourceid.
        assertNack(send(launcher(server), "profile", "mp4", "destination", "/out/e", "source", source,
                "encryptionKey", "vmx-42"), "resourceid");
    }

    @Test
    public void statusCarriesProgressAsATaskUpdate() throws Exception {
        GetJobStatusMessageDispatcher dispatcher = new GetJobStatusMessageDispatcher(configuration(),
                new HTTPDevice(url(server)));
        WorkflowMessage ack = send(dispatcher, "jobId", launch("/out/s", source));

        assertEquals(WorkflowMessage.ACK, ack.getType());
        // The server reports the new job as running at 25 percent; the percentage arrives as a
        // task-update command on the ACK.
        assertEquals("running", ack.getParameterValue("status"));
        assertEquals("order 7", ack.getParameterValue("userData"));
        assertEquals("task-update", ack.getCommand().getName());
        assertEquals("25", ack.getCommand().getParameters().get("percent"));

        assertNack(send(dispatcher), "jobId");
        // An unknown id is refused with a message naming "job #999".
        assertNack(send(dispatcher, "jobId", "999"), "job #999");
    }

    @Test
    public void waitSendsProgressUntilTheJobCompletes() throws Exception {
        List<WorkflowMessage> updates = new ArrayList<WorkflowMessage>();
        // The collector goes into the shared default registry and stays there after this test.
        ServiceRegistry.getDefault().register(ICommandExecutor.class, updates::add);
        File output = new File(folder.getRoot(), "out/w.mp4");
        WaitForJobCompletionMessageDispatcher dispatcher = new WaitForJobCompletionMessageDispatcher(
                configuration(), new HTTPDevice(url(server)));

        // Delay 0 keeps the polling fast.
        WorkflowMessage ack = send(dispatcher, "jobId", launch(output.getPath(), source), "delay", "0");

        assertEquals("complete", ack.getParameterValue("status"));
        assertEquals("100", ack.getCommand().getParameters().get("percent"));
        // Three progress updates (the third at 75) come before the final ACK at 100 with status
        // complete, and the source content ends up in the output file.
        assertEquals(3, updates.size());
        assertEquals("75", updates.get(2).getCommand().getParameters().get("percent"));
        assertEquals("movie", new String(Files.readAllBytes(output.toPath())));
    }

    @Test
    public void waitOnAFailingJobGivesItsErrors() throws Exception {
        // POLLING_INTERVAL is set to 0; the launch names a source the server cannot find, so the
        // job fails and its error message is passed into the NACK.
        WaitForJobCompletionMessageDispatcher dispatcher = new WaitForJobCompletionMessageDispatcher(
                configuration("POLLING_INTERVAL", "0"), new HTTPDevice(url(server)));

        assertNack(send(dispatcher, "jobId", launch("/out/f", "/in/missing.mov")),
                "failed with the following message: Input file not found: /in/missing.mov");
    }

    /**
     * Credentials in the message are used, and otherwise those in the configuration. A message
     * giving only the user still gets the configured key and is accepted; a wrong key in the
     * message replaces the configured one and is refused; with neither, the request is refused as
     * Unauthorized.
     */
    @Test
    public void credentialsComeFromTheMessageElseFromTheConfiguration() throws Exception {
        String[] configured = {"user", "alice", "apiKey", "s3cret"};
        Object[] job = {"profile", "mp4", "destination", "/out/c", "source", source};

        keptJob(securedServer, send(launcher(securedServer), with(job, "user", "alice", "apiKey", "s3cret")));
        keptJob(securedServer, send(launcher(securedServer, configured), job));
        keptJob(securedServer, send(launcher(securedServer, configured), with(job, "user", "bob")));
        assertNack(send(launcher(securedServer, configured), with(job, "user", "alice", "apiKey", "wrong")),
                "Unauthorized");
        assertNack(send(launcher(securedServer), job), "Unauthorized");
    }

    /**
     * Appends the extra pairs to a copy, so the shared job array stays unchanged across calls.
     */
    static Object[] with(Object[] parameters, Object... more) {
        Object[] all = Arrays.copyOf(parameters, parameters.length + more.length);
        System.arraycopy(more, 0, all, parameters.length, more.length);
        return all;
    }

    static List<String> heartBeat(String connectionString) {
        List<String> events = new ArrayList<String>();
        // Resource e1 with 4 and 0 in the count slots; the listener also checks that every event
        // carries this same resource.
        Resource resource = new Resource("e1", connectionString, 4, 0);
        ElementalHeartBeatStrategy strategy = new ElementalHeartBeatStrategy();
        strategy.setResource(resource);
        strategy.addListener(new ResourceHeartBeatListener() {
            public void heartBeatSucceeded(ResourceHeartBeatEvent event) {
                assertEquals(resource, event.getResource());
                events.add("success: " + event.getMessage());
            }

            public void heartBeatFailed(ResourceHeartBeatEvent event) {
                assertEquals(resource, event.getResource());
                events.add("failure: " + event.getMessage());
            }
        });
        strategy.heartBeat();
        return events;
    }

    @Test
    public void serverThatAnswersOkOrUnauthorizedIsAlive() {
        // The secured server answers without credentials too, and that answer still counts as
        // alive.
        assertEquals(Arrays.asList("success: HB for e1 is Successful"), heartBeat(url(server)));
        assertEquals(Arrays.asList("success: HB for e1 is Successful"), heartBeat(url(securedServer)));
    }

    @Test
    public void otherAnswersOrNoneAreFailures() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket yields a port with nothing listening; the /missing
        // path gets a different answer from a live server, and both cases must produce one failure
        // event.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(Arrays.asList("failure: HB for e1 failed"), heartBeat(url(server) + "/missing"));
        assertEquals(Arrays.asList("failure: HB for e1 failed"), heartBeat("http://127.0.0.1:" + closedPort));
    }
}
