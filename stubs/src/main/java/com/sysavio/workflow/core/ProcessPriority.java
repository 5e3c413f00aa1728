/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.core;

public enum ProcessPriority {
    LOW, NORMAL, HIGH, URGENT
}
