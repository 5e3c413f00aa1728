/*
 * Same content as a job, but bound with job_profile as the root element.
 */
package com.sysavio.elemental.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="job_profile")
public class Profile extends Job {


}
