package com.sysavio.elemental.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Mapped by field; processed and script use their field names as element names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PostProcess {
	
	/**
	 * Written as delete_source whatever the field is called.
	 */
	@XmlElement(name="delete_source")
	private boolean deleteDource;
	private Location processed;
	private Location script;
	public PostProcess() {
		super();
	}
	public PostProcess(boolean deleteDource, Location processed, Location script) {
		super();
		this.deleteDource = deleteDource;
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
	public boolean isDeleteDource() {
		return deleteDource;
	}
	public void setDeleteDource(boolean deleteDource) {
		this.deleteDource = deleteDource;
	}
	
	

}
