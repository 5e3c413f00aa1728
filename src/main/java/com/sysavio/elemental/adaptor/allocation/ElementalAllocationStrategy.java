package com.sysavio.elemental.adaptor.allocation;

import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.mgmt.allocation.DefaultKeyBasedAllocationStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.allocation.MostRemainingConnectionsResourceAllocationStrategy;

import org.apache.log4j.Logger;

/**
 * Allocation strategy for Elemental Servers. When the method
 * {@link #allocateResource(ResourceGroup)} is used, the resource with the most
 * remaining connections is allocated. When the method
 * {@link #allocateResource(ResourceGroup, String)} is used, the resource is
 * allocated based on the allocation key.
 */
public class ElementalAllocationStrategy extends
		DefaultKeyBasedAllocationStrategy {
	private static final Logger logger = Logger
			.getLogger(ElementalAllocationStrategy.class);

	@Override
	public Resource allocateResource(ResourceGroup resourceGroup,
			String allocationKey) {
		logger.debug("Trying to allocate Elemental resource in group "
				+ resourceGroup.getName() + " for allocation key: "
				+ allocationKey);
		Resource result = super
				.allocateResource(resourceGroup, allocationKey);
		// Assumes the superclass never returns null here; a null result would throw
		// NullPointerException on this line.
		logger.debug("Allocating Elemental resource: " + result.getName());
		return result;
	}

	/**
	 * Ignores any allocation key and picks the resource with the most remaining connections, using
	 * a new strategy instance on every call.
	 */
	public Resource allocateResource(ResourceGroup resourceGroup) {
		logger.debug("Allocating an Elemental resource using MostRemainingConnectionsResourceAllocationStrategy");
		MostRemainingConnectionsResourceAllocationStrategy strategy = new MostRemainingConnectionsResourceAllocationStrategy();
		return strategy.allocateResource(resourceGroup);
	}

}
