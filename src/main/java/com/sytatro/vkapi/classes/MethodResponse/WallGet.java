/*
 * Parses a wall reply, turning each items element into a Post through the setItems(JSONArray) that
 * fillResponse looks up.
 */
package com.sytatro.vkapi.classes.MethodResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class WallGet extends ResponseObject  { 
	public void setItems(JSONArray jsonItems) throws InstantiationException, IllegalAccessException, JSONException  {
		super.setItems(Post.class, jsonItems);
	}
}
