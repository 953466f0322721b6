/*
 * Serializable share payload whose strings start empty and whose attachment list starts empty
 * rather than null.
 */
package com.sytatro.VKGroupContent.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareInfo implements Serializable {
	private static final long serialVersionUID = -4707304868056471596L;
	
	public String title = "";
	public String description = "";
	public String link = "";
	public String imgUrl = "";
	public ArrayList<String> attachments = new ArrayList<String>();
  
  /**
   * Prints the number of attachments rather than the attachment strings themselves.
   */
  @Override
  public String toString() {
	  return "title: " + title + ", description: " + description + ", link: " + link + ", imgUrl: " + imgUrl + ", attachments count: " + attachments.size(); 
  }
}
