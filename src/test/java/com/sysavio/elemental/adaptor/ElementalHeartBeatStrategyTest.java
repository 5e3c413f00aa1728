package com.sysavio.elemental.adaptor;

import static org.junit.Assert.assertEquals;

import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatEvent;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatListener;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.elemental.ElementalServer;

public class ElementalHeartBeatStrategyTest {
    static ElementalServer server;
    static ElementalServer securedServer;

    @BeforeClass
    public static void start() throws Exception {
        server = new ElementalServer(0, null, null);
        securedServer = new ElementalServer(0, "alice", "s3cret");
        server.start();
        securedServer.start();
    }

    @AfterClass
    public static void stop() {
        server.stop();
        securedServer.stop();
    }

    static List<String> heartBeat(String connectionString) {
        List<String> events = new ArrayList<String>();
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
        assertEquals(Arrays.asList("success: HB for e1 is Successful"), heartBeat(DispatchersTest.url(server)));
        assertEquals(Arrays.asList("success: HB for e1 is Successful"), heartBeat(DispatchersTest.url(securedServer)));
    }

    @Test
    public void otherAnswersOrNoneAreFailures() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(Arrays.asList("failure: HB for e1 failed"), heartBeat(DispatchersTest.url(server) + "/missing"));
        assertEquals(Arrays.asList("failure: HB for e1 failed"), heartBeat("http://127.0.0.1:" + closedPort));
    }
}
