/*
 * Checks that a keyed allocation returns the same resource again for the same key and a different
 * one for another key, while an unkeyed allocation picks the resource with the most remaining
 * connections.
 */
package com.sysavio.elemental.adaptor.allocation;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

import java.util.Arrays;

import org.junit.Test;

public class ElementalAllocationStrategyTest {

    @Test
    public void keyKeepsItsResourceAndNoKeyTakesTheMostRemainingConnections() {
        Resource busy = new Resource("e1", null, 10, 9);
        Resource free = new Resource("e2", null, 10, 2);
        ResourceGroup group = new ResourceGroup("encoders", Arrays.asList(busy, free, new Resource("e3", null, 10, 5)));
        ElementalAllocationStrategy strategy = new ElementalAllocationStrategy();

        Resource first = strategy.allocateResource(group, "order-1");
        Resource second = strategy.allocateResource(group, "order-2");
        assertNotSame(first, second);
        assertSame(first, strategy.allocateResource(group, "order-1"));
        assertSame(second, strategy.allocateResource(group, "order-2"));
        // Remaining is max minus used: e1 has 1, e2 has 8 and e3 has 5, so e2 is chosen.
        assertSame(free, strategy.allocateResource(group));
    }
}
