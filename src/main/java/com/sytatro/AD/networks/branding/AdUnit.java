/*
 * Holds the banner items of one ad type and hands them out in rotation: with three items,
 * successive getAdItem calls return indexes 0, 1, 2, 0.
 */
package com.sytatro.AD.networks.branding;

import java.io.Serializable;
import java.util.ArrayList;

public class AdUnit implements Serializable {
	private static final long serialVersionUID = -4707304868056471596L;
	public int currentIdex = 0;
	public ArrayList<AdUnitItem> bannerList = new ArrayList<AdUnitItem>();
	
	public AdUnitItem getAdItem(){
		if(bannerList==null) return null;
		if(currentIdex>=bannerList.size()) currentIdex=0;
		AdUnitItem adItem =  bannerList.get(currentIdex); 
		currentIdex++;
		return adItem;
	}
}
