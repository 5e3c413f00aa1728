/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.adaptor.conf;

public interface IDispatcherConfiguration {
    String getParameterValue(String name);
}
