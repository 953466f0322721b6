/*
 * Base for replies that carry a count and a list of items.
 */
package com.sytatro.vkapi.classes.MethodResponse;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

public class ResponseObject extends Response {
	public int count;
	public Collection<? extends Response> items;
	
	@SuppressWarnings("rawtypes")
	public void setItems(Class cls, JSONArray jsonItems) throws InstantiationException, IllegalAccessException, JSONException  { 
		items = ResponseManager.parseList(cls, jsonItems);
	}
}
