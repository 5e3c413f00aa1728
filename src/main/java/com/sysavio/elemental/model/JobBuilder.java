/*
 * Starts a fluent chain on a new Job; build returns that same instance.
 */
package com.sysavio.elemental.model;

public class JobBuilder extends JobBuilderBase<JobBuilder> {
    public static JobBuilder job(){
        return new JobBuilder();
    }

    public JobBuilder() {
    	super(new Job());
	}

	public Job build() {
    	return getInstance();
	}
}
