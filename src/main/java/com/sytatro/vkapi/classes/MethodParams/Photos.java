/*
 * Parameters for the two calls of a wall photo upload: getWallUploadServer is parsed into
 * WallUploadServer, and saveWallPhoto sends server, photo and hash and is parsed into WallPhoto.
 */
package com.sytatro.vkapi.classes.MethodParams;

import com.sytatro.vkapi.classes.MethodResponse.WallPhoto;
import com.sytatro.vkapi.classes.MethodResponse.WallUploadServer;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class Photos {
	public static class getWallUploadServer extends RequestObjectParams {
		public String group_id = null;
		
		@Override
		public String getMethodName() {
			return "photos.getWallUploadServer";
		}
		
		@Override
		public Class getEntityClass() {
			return WallUploadServer.class;
		}
	}
	
	public static class saveWallPhoto extends RequestParams {
		/**
		 * user_id and group_id stay out of the query while 0; photo and hash stay out while null.
		 */
		public int user_id;
		public int group_id;
		public int server;
		public String photo = null;
		public String hash = null;
		
		@Override
		public String getMethodName() {
			return "photos.saveWallPhoto";
		}
		
		@Override
		public Class getEntityClass() {
			return WallPhoto.class;
		}
	}
}
