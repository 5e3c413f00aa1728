/*
 * Holds a job's status, progress percentage, user data and error messages, and derives from the
 * status whether the job is still running or has failed. Status comparisons ignore case.
 */
package com.sysavio.elemental.client;

import java.util.List;

public class JobStatus {
	private static final String COMPLETE_STATUS = "complete";
	private static final String CANCELLED_STATUS = "cancelled";
	private static final String ERROR_STATUS = "error";
	private String status;
	private String percentage;
	private String userData;
	/**
	 * Stays null until set. The getter returns this same list, so changes made by callers are
	 * visible here.
	 */
	private List<String> errorMessages = null;
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}
	
	public String getStatus() {
		return status;
	}

	public String getPercentage() {
		return percentage;
	}
	
	public void setUserData(String userData) {
		this.userData = userData;
	}
	
	public String getUserData() {
		return userData;
	}

	/**
	 * Any status other than cancelled, error or complete counts as running, including null or an
	 * unknown value.
	 */
	public boolean isRunning() {
		return ! (CANCELLED_STATUS.equalsIgnoreCase(status) || 
				ERROR_STATUS.equalsIgnoreCase(status) || 
				COMPLETE_STATUS.equalsIgnoreCase(status));
	}

	public boolean isError() {
		return ERROR_STATUS.equalsIgnoreCase(status);
	}
	
	public List<String> getErrorMessages(){
		return errorMessages;
	}
	
	public void setErrorMessages(List<String> errorMessages) {
		this.errorMessages = errorMessages;
	}
	
	/**
	 * Joins the messages with newlines, so ["a","b"] gives "a\nb". A null or empty list gives "".
	 */
	public String getAllErrors() {
		if(errorMessages == null || errorMessages.size() == 0) return "";
		
		String result = errorMessages.get(0);
		for (int i = 1; i<errorMessages.size(); ++i) {
			result += "\n"+errorMessages.get(i);
		}
		
		return result;
	}

	@Override
	public String toString() {
		return String.format("(status:%s, percentage:%s, user data:%s, error-message:%s)", 
                  status, 
                  percentage, 
                  userData,
                  errorMessages);
	}
}
