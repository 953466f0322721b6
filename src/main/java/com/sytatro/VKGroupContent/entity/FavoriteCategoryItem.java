/*
 * Serializable favorite category: a title, an image URL, a numeric id and a string list that
 * starts empty rather than null.
 */
package com.sytatro.VKGroupContent.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class FavoriteCategoryItem implements Serializable {
  private static final long serialVersionUID = 123l;

  public String title;
  public String imgUrl;
  public int id;
  
  public ArrayList<String> contentIndex = new ArrayList<String>();
}
