/*
 * Fills an object's public fields from a JSON object by reflection, matching each field name to a
 * key and converting by the field's type. Nested Response objects recurse through
 * ResponseManager.parse, and Collection fields go to a setter found by name; any exception stops
 * the fill partway.
 */
package com.sytatro.vkapi.classes.MethodResponse;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class Response implements Serializable {
	private static final long serialVersionUID = 1L;

	public void fillResponse(JSONObject jObj) throws IllegalAccessException, InstantiationException, JSONException {
		Method	method;
		Field[] objFields = this.getClass().getFields();
		String fieldName;
		
		for(Field field : objFields) {
			// isNull is true both for a missing key and for JSON null, so such fields keep their
			// defaults; e.g. {"id":5,"is_admin":1} on a Group sets id to 5 and is_admin to true
			// and leaves name null.
			if (Modifier.isPublic(field.getModifiers()) && !jObj.isNull(field.getName())) {
				fieldName = field.getName();
				
				if (field.getGenericType() == int.class || field.getGenericType() == Integer.class) {
					field.setInt(this, jObj.optInt(fieldName, 0) );
				} else if (field.getGenericType() == long.class || field.getGenericType() == Long.class) {
					field.setLong(this, jObj.optLong(fieldName, 0) );
				} else if (field.getGenericType() == double.class || field.getGenericType() == Double.class) {
					field.setDouble(this, jObj.optDouble(fieldName, 0) );
				} else if (field.getGenericType() == boolean.class || field.getGenericType() == Boolean.class) {
					field.set(this, jObj.optInt(fieldName) != 0 );
				} else if (field.getGenericType() == byte.class || field.getGenericType() == Byte.class) {
					field.setByte(this, (byte)jObj.optInt(fieldName, 0) );
				} else if (field.getType() == String.class ) {
					field.set(this, jObj.opt(fieldName) );
				} else if (field.getType().getGenericSuperclass() == Response.class) {
					field.set(this, ResponseManager.parse(field.getType(), jObj.optJSONObject(fieldName) ) );
				} else if (field.getType() == Collection.class) {
					Class[] paramTypes = new Class[1];
					paramTypes[0] = JSONArray.class;
					Object[] args = new Object[1];
					args[0] = jObj.optJSONArray(field.getName());
					
					// For example, attachments maps to setAttachments(JSONArray);
					// getDeclaredMethod searches only the object's own class, not inherited
					// methods.
					String setMethod = "set" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
					try {
						method = this.getClass().getDeclaredMethod(setMethod, paramTypes);
						method.invoke(this, args);
					} catch (IllegalAccessException e) {
						throw e;
					} catch (Exception e) {
						e.printStackTrace();
						throw new IllegalAccessException("Response.fillResponse: method for fill object not found [" + setMethod + "]");
					}
				} else {
					throw new IllegalAccessException("Response.fillResponse: Proerty type is wrong");
				}
			}
		}
	}
}
