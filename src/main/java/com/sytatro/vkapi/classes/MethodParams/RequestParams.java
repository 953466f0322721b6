/*
 * Base for each request: a subclass names the remote method and the reply class, and its public
 * fields become a URL-encoded query through getParamsString. Only fields declared on the concrete
 * class are read, not inherited ones.
 */
package com.sytatro.vkapi.classes.MethodParams;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;

@SuppressWarnings({ "unchecked", "rawtypes" })
public abstract class RequestParams {
    public abstract Class getEntityClass();
    
    public abstract String getMethodName();
    
    public String getParamsString() {
            StringBuilder params = new StringBuilder("");
            try {
                    Field[] fields = this.getClass().getDeclaredFields();
                    String fieldValue;
                    for(Field field : fields) {
                            if (Modifier.isPublic(field.getModifiers()) && !Modifier.isStatic(field.getModifiers()) && field.get(this) != null) {
                            	// Zero ints are treated as unset and dropped, so an int parameter
                            	// can never be sent as 0.
                            	if (field.getGenericType() == int.class && field.getInt(this) == 0 ) continue;
                            	// An empty CollectionParams gives null and is left out too.
                            	if (field.get(this).toString() == null) continue;
                                    if (params.length() != 0) params.append("&");

                                    // Booleans go out as 1 or 0, e.g. extended = true gives
                                    // extended=1.
                                    if (field.getGenericType() == boolean.class || field.getGenericType() == Boolean.class) fieldValue = String.valueOf( ((Boolean)field.get(this)).booleanValue() ? 1 : 0 );
                                    else fieldValue = field.get(this).toString();
                                    // Values are UTF-8 URL-encoded, so a CollectionParams value
                                    // "1,2" is sent as 1%2C2; field order follows
                                    // getDeclaredFields, which the JDK does not fix.
                                    params.append(field.getName()).append("=").append(URLEncoder.encode(fieldValue,"utf-8") );
                            }
                    }
            } catch (Exception e) {
                    e.printStackTrace();
                    // A partial parameter string is never sent as if it were whole.
                    throw new IllegalStateException(e);
            }
            
            return params.toString();
    }
}
