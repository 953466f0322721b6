/*
 * Serializable pair of a title and a description text.
 */
package com.sytatro.VKGroupContent.entity;

import java.io.Serializable;

public class RulesInfo implements Serializable {
	private static final long serialVersionUID = 1l; 
	
  public String title; 
  public String description;
}
