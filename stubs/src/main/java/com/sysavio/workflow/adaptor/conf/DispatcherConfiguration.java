/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.adaptor.conf;

import java.util.Properties;

/** The configuration that the host hands to an adaptor: name/value pairs. */
public class DispatcherConfiguration implements IDispatcherConfiguration {
    private final Properties parameters;

    public DispatcherConfiguration(Properties parameters) {
        this.parameters = parameters;
    }

    public String getParameterValue(String name) {
        return parameters.getProperty(name);
    }
}
