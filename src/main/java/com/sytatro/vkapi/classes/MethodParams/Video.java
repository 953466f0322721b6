/*
 * Parameters for video.get, parsed into VideoGet so the items become Attachment.Video objects.
 */
package com.sytatro.vkapi.classes.MethodParams;

import com.sytatro.vkapi.classes.MethodResponse.VideoGet;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class Video {
	public static class get extends RequestObjectParams {
		public static final String FILTER_SUGGESTS = "suggests";
		public CollectionParams<String> videos = null;
		public int album_id;
		/**
		 * width=160 and count=100 are sent unless changed; album_id, offset and owner_id are
		 * omitted while 0, and extended while null.
		 */
		public int width = 160;
		public int count = 100;
		public int offset;
		public int owner_id;
		public Boolean extended;

		@Override
		public String getMethodName() {
			return "video.get";
		}
		
		@Override
		public Class getEntityClass() {
			return VideoGet.class;
		}
	}
}
