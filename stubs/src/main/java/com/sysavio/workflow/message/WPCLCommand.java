/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.message;

import java.util.LinkedHashMap;
import java.util.Map;

/** A command for the workflow carried by a message, such as a task-update. */
public class WPCLCommand {
    private final String name;
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public WPCLCommand(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
