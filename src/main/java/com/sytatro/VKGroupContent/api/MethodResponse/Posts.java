/*
 * A list response whose setItems forwards the JSON array to the inherited generic setItems with
 * Post.class, so each item becomes a Post.
 */
package com.sytatro.VKGroupContent.api.MethodResponse;

import com.sytatro.vkapi.classes.MethodResponse.ResponseObject;

import org.json.JSONArray;
import org.json.JSONException;

public class Posts extends ResponseObject {

    public void setItems(JSONArray jsonItems) throws InstantiationException, IllegalAccessException, JSONException {
        setItems(Post.class, jsonItems);
    }
}
