package com.sysavio.elemental.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Mapped by field; the settings of one output group, of which only the destination is read.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class GroupSettings {

	/**
	 * Null when the group's XML has no destination element.
	 */
	private Location destination;

	public Location getDestination() {
		return destination;
	}

}
