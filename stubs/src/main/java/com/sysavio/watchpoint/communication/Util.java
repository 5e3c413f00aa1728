/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.watchpoint.communication;

import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

public class Util {

    /** Throws naming every parameter that is missing, blank, or an empty list. */
    public static void validateRequired(WorkflowMessage message, String... names) {
        List<String> missing = new ArrayList<String>();
        for (String name : names) {
            Object value = message.getParameterValue(name);
            boolean present = value instanceof List ? !((List<?>) value).isEmpty()
                    : value != null && !value.toString().trim().isEmpty();
            if (!present) {
                missing.add(name);
            }
        }
        if (!missing.isEmpty()) {
            throw new RuntimeException("Missing required parameters: " + missing);
        }
    }

    /** The parameter's text, trimmed; null when absent or not a single text. */
    public static String getStringValueTrimmed(WorkflowMessage message, String name) {
        Object value = message.getParameterValue(name);
        return value instanceof String ? ((String) value).trim() : null;
    }

    public static Long getLongValue(WorkflowMessage message, String name) {
        String value = getStringValueTrimmed(message, name);
        return value == null || value.isEmpty() ? null : Long.valueOf(value);
    }
}
