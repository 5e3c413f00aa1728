/*
 * Maps a job's pre-processing settings through JAXB field access: a copy_local flag and a script
 * location.
 */
package com.sysavio.elemental.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class PreProcess {
	@XmlElement(name="copy_local")
	private boolean copyLocal;
	private Location script;
	
	public PreProcess() {
		super();
	}
	
	public PreProcess(boolean copyLocal, Location script) {
		super();
		this.copyLocal = copyLocal;
		this.script = script;
	}

	public Location getScript() {
		return script;
	}

	public void setScript(Location script) {
		this.script = script;
	}

	public boolean isCopyLocal() {
		return copyLocal;
	}
	public void setCopyLocal(boolean copyLocal) {
		this.copyLocal = copyLocal;
	}

}
