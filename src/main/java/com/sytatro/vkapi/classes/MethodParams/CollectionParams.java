/*
 * Renders a list of parameter values as one comma-joined string, e.g. ["1","2"] gives "1,2"; an
 * empty list gives null, so RequestParams leaves the parameter out.
 */
package com.sytatro.vkapi.classes.MethodParams;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class CollectionParams<T> extends ArrayList<T> {
	public String toString() {
		if (this.size() == 0) return null;
		StringBuilder resultStr = new StringBuilder("");
		for (T item : this) {
			if (resultStr.length() != 0) resultStr.append(",");
			resultStr.append(item);
		}
		return resultStr.toString();
	}
}
