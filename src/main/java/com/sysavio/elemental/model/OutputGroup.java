/*
 * Maps one output group of a job through JAXB field access: an order number plus five
 * GroupSettings slots, each under its own element name. Null slots are left out of the XML, and
 * the class lets any number of slots be set at once.
 */
package com.sysavio.elemental.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class OutputGroup {
	
	/**
	 * Unannotated, so under field access it maps to an element named order. It defaults to 0.
	 */
	private int order;

	/**
	 * All five slots share the GroupSettings type, so only the element name tells which kind of
	 * group is read back.
	 */
	@XmlElement(name="file_group_settings")
	private GroupSettings fileGroupSettings;
	
	@XmlElement(name="apple_live_group_settings")
	private GroupSettings appleLiveGroupSettings;

	@XmlElement(name="ms_smooth_group_settings")
	private GroupSettings msSmoothGroupSettings;

	@XmlElement(name="dash_iso_group_settings")
	private GroupSettings dashISOGroupSettings;

	@XmlElement(name="hds_group_settings")
	private GroupSettings hdsGroupSettings;

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public GroupSettings getFileGroupSettings() {
		return fileGroupSettings;
	}

	public void setFileGroupSettings(GroupSettings fileGroupSettings) {
		this.fileGroupSettings = fileGroupSettings;
	}

	public GroupSettings getAppleLiveGroupSettings() {
		return appleLiveGroupSettings;
	}

	public void setAppleLiveGroupSettings(GroupSettings appleLiveGroupSettings) {
		this.appleLiveGroupSettings = appleLiveGroupSettings;
	}

	public GroupSettings getMsSmoothGroupSettings() {
		return msSmoothGroupSettings;
	}

	public void setMsSmoothGroupSettings(GroupSettings msSmoothGroupSettings) {
		this.msSmoothGroupSettings = msSmoothGroupSettings;
	}

	public GroupSettings getDashISOGroupSettings() {
		return dashISOGroupSettings;
	}

	public void setDashISOGroupSettings(GroupSettings dashISOGroupSettings) {
		this.dashISOGroupSettings = dashISOGroupSettings;
	}

	public GroupSettings getHdsGroupSettings() {
		return hdsGroupSettings;
	}

	public void setHdsGroupSettings(GroupSettings hdsGroupSettings) {
		this.hdsGroupSettings = hdsGroupSettings;
	}
	
}
