/*
 * Parameters for groups.getById, whose reply entity is Group; group_ids and fields go out
 * comma-joined, and null or empty values are left out of the query.
 */
package com.sytatro.vkapi.classes.MethodParams;

import com.sytatro.vkapi.classes.MethodResponse.Group;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class Groups {
    public static class getById extends RequestParams {
    	public CollectionParams<String> group_ids = null;
    	public String group_id = null;
    	public CollectionParams<String> fields = null;
    	
        @Override
        public String getMethodName() {
                return "groups.getById";
        }
        
        @Override
    	public Class getEntityClass() {
    		return Group.class;
    	}
    }
    
   
}
