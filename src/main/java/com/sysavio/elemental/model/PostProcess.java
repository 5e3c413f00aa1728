/*
 * Maps a job's post-processing settings through JAXB field access: whether to delete the source,
 * plus processed and script locations.
 */
package com.sysavio.elemental.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class PostProcess {
	
	/**
	 * Maps to delete_source in the XML.
	 */
	@XmlElement(name="delete_source")
	private boolean deleteSource;
	/**
	 * processed and script have no annotation, so they map to elements with the same names.
	 */
	private Location processed;
	private Location script;
	public PostProcess() {
		super();
	}
	public PostProcess(boolean deleteSource, Location processed, Location script) {
		super();
		this.deleteSource = deleteSource;
		this.processed = processed;
		this.script = script;
	}
	
	public Location getProcessed() {
		return processed;
	}
	public void setProcessed(Location processed) {
		this.processed = processed;
	}
	public Location getScript() {
		return script;
	}
	public void setScript(Location script) {
		this.script = script;
	}
	public boolean isDeleteSource() {
		return deleteSource;
	}
	public void setDeleteSource(boolean deleteSource) {
		this.deleteSource = deleteSource;
	}
	
	

}
