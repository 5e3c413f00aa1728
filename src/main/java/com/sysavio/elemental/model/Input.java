/*
 * Maps a job input through JAXB field access: a file_input location and an optional program_id.
 */
package com.sysavio.elemental.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Input {


	@XmlElement(name="file_input")
	private Location fileInput;
	
	/**
	 * Integer rather than int, so it can be null, and JAXB then leaves the element out.
	 */
	@XmlElement(name="program_id")
	private Integer programId;
	
	public Input() {
	}
	
	public Input(Location fileInput, Integer programId) {
		super();
		this.fileInput = fileInput;
		this.programId = programId;
	}

	public Location getFileInput() {
		return fileInput;
	}

	public void setFileInput(Location fileInput) {
		this.fileInput = fileInput;
	}

	public Integer getProgramId() {
		return programId;
	}

	public void setProgramId(Integer programId) {
		this.programId = programId;
	}
	
}
