/*
 * Maps a job through JAXB property access, so each getter/setter pair maps to an element. The root
 * name defaults to job.
 */
package com.sysavio.elemental.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Job {
	
	private Input input;
	private Integer priority;
	private String profile;
	private Location destination;
	
	/**
	 * Annotated getters give snake_case names. Unannotated properties such as input, priority,
	 * profile and destination keep their property names.
	 */
	private String userData;
	/**
	 * A primitive boolean, so avsync_enable is always written and defaults to false.
	 */
	private boolean avsyncEnable;
	private PreProcess preProcess;
	private PostProcess postProcess;
	private List<OutputGroup> outputGroups;
	
	public void setInput(Input source) {
		this.input = source;
	}
	
	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}


	@XmlElement(name="user_data")
	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	@XmlElement(name="avsync_enable")
	public boolean isAvsyncEnable() {
		return avsyncEnable;
	}

	public void setAvsyncEnable(boolean avsyncEnable) {
		this.avsyncEnable = avsyncEnable;
	}

	@XmlElement(name="pre_process")
	public PreProcess getPreProcess() {
		return preProcess;
	}

	public void setPreProcess(PreProcess preProcess) {
		this.preProcess = preProcess;
	}

	@XmlElement(name="post_process")
	public PostProcess getPostProcess() {
		return postProcess;
	}

	public void setPostProcess(PostProcess postProcess) {
		this.postProcess = postProcess;
	}

	
	public Input getInput() {
		return input;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public Location getDestination() {
		return destination;
	}

	public void setDestination(Location destination) {
		this.destination = destination;
	}

	/**
	 * With no wrapper, each list item becomes its own repeated output_group element.
	 */
	@XmlElement(name="output_group")
	public List<OutputGroup> getOutputGroups() {
		return outputGroups;
	}

	public void setOutputGroups(List<OutputGroup> outputGroups) {
		this.outputGroups = outputGroups;
	}
	
}
