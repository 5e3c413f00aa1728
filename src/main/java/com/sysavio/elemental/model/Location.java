package com.sysavio.elemental.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Mapped by field; a file location written as its uri element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Location {

	private String uri;

	/**
	 * JAXB needs this no-argument constructor to create the object when unmarshalling.
	 */
	public Location() {
	}

	public Location(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

}
