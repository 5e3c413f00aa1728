/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.resourcemanager.mgmt.allocation;

import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

/** Picks the resource of a group with the most remaining connections; the first one on a tie. */
public class MostRemainingConnectionsResourceAllocationStrategy {

    public Resource allocateResource(ResourceGroup resourceGroup) {
        Resource result = null;
        for (Resource resource : resourceGroup.getResources()) {
            if (result == null || resource.getRemainingConnections() > result.getRemainingConnections()) {
                result = resource;
            }
        }
        return result;
    }
}
