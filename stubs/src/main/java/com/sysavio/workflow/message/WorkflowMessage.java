/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.message;

import java.util.LinkedHashMap;
import java.util.Map;

/** A message between the workflow and an adaptor: parameter values are texts or lists of texts. */
public class WorkflowMessage {
    public static final String REQUEST = "request";
    public static final String ACK = "ack";
    public static final String NACK = "nack";

    private final String id;
    private final String type;
    private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();
    private WPCLCommand command;

    public WorkflowMessage(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void putValue(String name, Object value) {
        parameters.put(name, value);
    }

    public Object getParameterValue(String name) {
        return parameters.get(name);
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public WPCLCommand getCommand() {
        return command;
    }

    public void setCommand(WPCLCommand command) {
        this.command = command;
    }
}
