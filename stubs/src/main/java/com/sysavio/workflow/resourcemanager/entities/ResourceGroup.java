/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.resourcemanager.entities;

import java.util.List;

public class ResourceGroup {
    private final String name;
    private final List<Resource> resources;

    public ResourceGroup(String name, List<Resource> resources) {
        this.name = name;
        this.resources = resources;
    }

    public String getName() {
        return name;
    }

    public List<Resource> getResources() {
        return resources;
    }
}
