/*
 * Parses a video list reply, turning each items element into an Attachment.Video through the
 * one-argument setter that fillResponse looks up.
 */
package com.sytatro.vkapi.classes.MethodResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class VideoGet extends ResponseObject {
	public void setItems(JSONArray jsonItems) throws InstantiationException, IllegalAccessException, JSONException {
		super.setItems(Attachment.Video.class, jsonItems);
	}
}
