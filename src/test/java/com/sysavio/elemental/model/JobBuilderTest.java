/*
 * Checks that JobBuilder's fluent chain fills every nested part of the Job, stepping into nested
 * builders with the with methods and back out with the matching end methods.
 */
package com.sysavio.elemental.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JobBuilderTest {

    @Test
    public void chainThroughNestedBuildersFillsTheJob() {
        // Each end method returns to the parent builder, so the chain nests like the XML. The
        // builder methods use underscore names (withUser_data), while the Job getters read the
        // same fields in camel case (getUserData).
        Job job = JobBuilder.job()
                .withProfile("mp4").withPriority(50).withUser_data("order 7").withAvsync_enable(true)
                .withInput().withFile_input().withUri("/in/a.mov").endFile_input().withProgram_id(3).endInput()
                .withDestination().withUri("/out/a").endDestination()
                .withPre_process().withCopy_local(true).withScript().withUri("/s/pre.sh").endScript().endPre_process()
                .withPost_process().withDelete_source(true)
                    .withProcessed().withUri("/done").endProcessed()
                    .withScript().withUri("/s/post.sh").endScript().endPost_process()
                .build();

        assertEquals("mp4", job.getProfile());
        assertEquals(Integer.valueOf(50), job.getPriority());
        assertEquals("order 7", job.getUserData());
        assertTrue(job.isAvsyncEnable());
        assertEquals("/in/a.mov", job.getInput().getFileInput().getUri());
        assertEquals(Integer.valueOf(3), job.getInput().getProgramId());
        assertEquals("/out/a", job.getDestination().getUri());
        assertTrue(job.getPreProcess().isCopyLocal());
        assertEquals("/s/pre.sh", job.getPreProcess().getScript().getUri());
        assertTrue(job.getPostProcess().isDeleteSource());
        assertEquals("/done", job.getPostProcess().getProcessed().getUri());
        assertEquals("/s/post.sh", job.getPostProcess().getScript().getUri());
    }
}
