/*
 * Describes one serializable banner: its click target, image URLs for three width classes,
 * background colour, HTML iframe URLs with per-width heights, close-button colour, content type
 * and the ad type to precache. Its getters pick the variant that fits the device's API level or
 * the available width.
 */
package com.sytatro.AD.networks.branding;

import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;

import java.io.Serializable;

public class AdUnitItem implements Serializable  {
	private static final long serialVersionUID = -4707304868056471596L;
	public static final String TYPE_IMG = "img";
	public static final String TYPE_HTML = "html";
	public static final String CLOSEBUTTON_WHITE = "white";
	public static final String CLOSEBUTTON_BLACK = "black";
	public String id;
	public String url;
	public String img_320;
	public String img_480;
	public String img_640;
	public String bgcolor;
	public String iframeUrl;
	public String iframeUrlOldDevices;
	public int iframeheight_320;
	public int iframeheight_480;
	public int iframeheight_640;
	public String closeButton;
	public String type;
	public String precache;
	
	/**
	 * Devices below API 16 get iframeUrlOldDevices; all others get iframeUrl.
	 */
	public String getIframeUrl(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return iframeUrlOldDevices;  
		else return iframeUrl;  
	}
	
	/**
	 * Picks the widest non-empty image the width allows: 520 or more prefers img_640, 380 or more
	 * prefers img_480, and otherwise img_320 is returned even if it is null or empty. Example:
	 * width 400 with an empty img_480 gives img_320.
	 */
	public String getImgUrlByWidth(int width,Context ctx){
			
			if(width>=520 && this.img_640!=null && this.img_640.length()>0){
				return this.img_640;
			}else if(width>=380 && this.img_480!=null && this.img_480.length()>0){
				return this.img_480;
			}else{
				return this.img_320;
			}
	}
	
	/**
	 * Heights are in dp and converted to pixels; with no positive height, LayoutParams.WRAP_CONTENT
	 * is returned.
	 */
	public int getIframeHeightByWidth(int width,Context ctx){
		
		// The thresholds here are 640 and 480, unlike the image picker. Width 500 with only
		// iframeheight_480 set to 90 gives 90dp converted to pixels.
		if(width>=640 && this.iframeheight_640 > 0){
			return com.sytatro.AD.Utils.convertDpToPixel(this.iframeheight_640,ctx);
		}else if(width>=480 && this.iframeheight_480 > 0){
			return com.sytatro.AD.Utils.convertDpToPixel(this.iframeheight_480,ctx);
		}else if(this.iframeheight_320 > 0){
			return com.sytatro.AD.Utils.convertDpToPixel(this.iframeheight_320,ctx);
		}else{
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}
}
