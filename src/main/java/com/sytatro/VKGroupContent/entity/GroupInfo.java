/*
 * Serializable group record with id, name and photo URL, plus per-group options in which
 * skipWithLinks defaults to true.
 */
package com.sytatro.VKGroupContent.entity;

import java.io.Serializable;

public class GroupInfo implements Serializable {
	private static final long serialVersionUID = 1l; 
	
  public int id;
  public String name;
  public String photo_100;
  // Настройки парсинга
  public Boolean skipWithLinks = true;
  public String skipPatternExtra;
}
