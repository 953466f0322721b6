/*
 * Serializable record holding an image URL, an app package name and a URL.
 */
package com.sytatro.VKGroupContent.entity;

import java.io.Serializable;

public class SeriaAppInfo implements Serializable {
	private static final long serialVersionUID = 1l; 
	
  public String imgUrl;
  public String appPackage;
  public String url;
}
