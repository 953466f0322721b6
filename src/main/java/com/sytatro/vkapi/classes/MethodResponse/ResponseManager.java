/*
 * Creates reply objects of a given class and fills them from JSON, either one at a time or for
 * each element of an array in order.
 */
package com.sytatro.vkapi.classes.MethodResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class ResponseManager {
	
	public static Response parse(Class cls, JSONObject jObj) throws IllegalAccessException, InstantiationException, JSONException {
        // cls needs an accessible no-argument constructor and must be a Response, or the cast
        // fails.
        Response responseObj = (Response) cls.newInstance();
        responseObj.fillResponse(jObj);
        return responseObj;
	}
	
	public static ArrayList<? extends Response> parseList(Class cls, JSONArray jsonArray) throws IllegalAccessException, InstantiationException, JSONException {
		ArrayList<Response> responseList = new ArrayList<Response>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			
			// Every element must be a JSON object; the first failure aborts the whole list.
			JSONObject jObj = (JSONObject) jsonArray.get(i);
	        Response response = parse(cls, jObj);
	        responseList.add(response);
        }
		responseList.trimToSize();
		return responseList;
	}
}
