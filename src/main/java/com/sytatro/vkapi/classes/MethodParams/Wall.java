/*
 * Parameter classes for wall.get and wall.post, parsed into WallGet and WallPost; null objects and
 * zero ints are left out of the query.
 */
package com.sytatro.vkapi.classes.MethodParams;

import com.sytatro.vkapi.classes.MethodResponse.WallGet;
import com.sytatro.vkapi.classes.MethodResponse.WallPost;

@SuppressWarnings({"unchecked", "rawtypes"})
public class Wall {
	public static class get extends RequestObjectParams {
        public static final String FILTER_ALL = "all";
        public static final String FILTER_OWNER = "owner";
        public static final String FILTER_OTHERS = "others";
        public static final String FILTER_SUGGESTS = "suggests";
        public static final String FILTER_POSTPONED = "postponed";
        
        /**
         * When owner_id is 0 it is omitted, so domain alone can name the wall.
         */
        public int owner_id;
        public String domain = null;
        /**
         * offset defaults to 0 and so is not sent, while the count and filter defaults are sent as
         * count=100 and filter=all.
         */
        public int offset = 0;
        public int count = 100;
        public String filter = FILTER_ALL;
        public Boolean extended = null;
    
        @Override
        public String getMethodName() {
                return "wall.get";
        }
        
        @Override
    	public Class getEntityClass() {
    		return WallGet.class;
    	}
	}
	
	public static class post extends RequestObjectParams {
		public int owner_id;
		public Boolean friends_only = null;
		public Boolean from_group = null;
		public String message = null;
		public CollectionParams<String> attachments = null;
		public String services = null;
		public int post_id;
		public int publish_date;
		/**
		 * Being a double, lat is not covered by the zero check and is sent as lat=0.0 when unset.
		 */
		public double lat;
		public int place_id;
		public Boolean signed = null;
		
		@Override
		public String getMethodName() {
			return "wall.post";
		}
		
		@Override
		public Class getEntityClass() {
			return WallPost.class;
		}		
	}
}
