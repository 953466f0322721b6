/*
 * Requests the "execute" method, sending the code field as a URL-encoded parameter and parsing the
 * reply as a WallGet.
 */
package com.sytatro.vkapi.classes.MethodParams;

import com.sytatro.vkapi.classes.MethodResponse.WallGet;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class Execute extends RequestParams {
	public String code;

	@Override
	public String getMethodName() {
		return "execute";
	}
	
	@Override
	public Class getEntityClass() {
		return WallGet.class;
	}
}
