/*
 * Parameter classes for adding and removing a like, both parsed as LikesAddDelete; the TYPE_
 * constants are values for the type field.
 */
package com.sytatro.vkapi.classes.MethodParams;

import com.sytatro.vkapi.classes.MethodResponse.LikesAddDelete;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class Likes {
	public static final String TYPE_AUDIO = "audio";
	public static final String TYPE_COMMENT = "comment";
	public static final String TYPE_NOTE = "note";
	public static final String TYPE_PHOTO = "photo";
	public static final String TYPE_PHOTO_COMMENT = "photo_comment";
	public static final String TYPE_POST = "post";
	public static final String TYPE_SITEPAGE = "sitepage";
	public static final String TYPE_TOPIC_COMMENT = "topic_comment";
	public static final String TYPE_VIDEO = "video";
	public static final String TYPE_VIDEO_COMMENT = "video_comment";
	
	public static class add extends RequestObjectParams {
		public String type;
		/**
		 * Like every int parameter, this is left out of the query while it is 0.
		 */
		public int owner_id;
		public int item_id;
		/**
		 * Null by default, so it is omitted unless set.
		 */
		public String access_key;
		
		@Override
		public String getMethodName() {
			return "likes.add";
		}
		
		@Override
		public Class getEntityClass() {
			return LikesAddDelete.class;
		}
	}
	
	// Builds the same query as add, but without access_key.
	public static class delete extends RequestObjectParams {
		public String type;
		public int owner_id;
		public int item_id;
		
		@Override
		public String getMethodName() {
			return "likes.delete";
		}
		
		@Override
		public Class getEntityClass() {
			return LikesAddDelete.class;
		}
	}
}
