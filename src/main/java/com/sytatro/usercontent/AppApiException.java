/*
 * Exception that carries a numeric code plus the name and value of the field it concerns alongside
 * its message; all three are set once and read through getters.
 */
package com.sytatro.usercontent;

public class AppApiException extends Exception {

	protected int code;
	protected String fieldName;
	protected String fieldValue;	
	
	public AppApiException(int code, String message, String fieldName, String fieldValue) {
		super(message);
		
		this.code = code;
		this.fieldName = fieldName;
		this.fieldValue = fieldValue;
	}
	
	public int getCode() {
		return code;
	}
	
	public String getFieldName() {
		return fieldName;
	}
	
	public String getFieldValue() {
		return fieldValue;
	}
	
	
}
