/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.resourcemanager.mgmt.allocation;

import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The same key always gets the same resource of a group; new keys take the resources in turn. */
public class DefaultKeyBasedAllocationStrategy {
    private final Map<String, String> allocated = new HashMap<String, String>();
    private int next;

    public synchronized Resource allocateResource(ResourceGroup resourceGroup, String allocationKey) {
        List<Resource> resources = resourceGroup.getResources();
        if (resources.isEmpty()) {
            return null;
        }
        String key = resourceGroup.getName() + "/" + allocationKey;
        String name = allocated.get(key);
        for (Resource resource : resources) {
            if (resource.getName().equals(name)) {
                return resource;
            }
        }
        Resource resource = resources.get(next++ % resources.size());
        allocated.put(key, resource.getName());
        return resource;
    }
}
