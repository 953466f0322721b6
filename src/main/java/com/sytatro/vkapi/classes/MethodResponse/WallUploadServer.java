/*
 * Reply to photos.getWallUploadServer; upload_url, album_id and user_id are filled by name from
 * the reply object.
 */
package com.sytatro.vkapi.classes.MethodResponse;

public class WallUploadServer extends ResponseObject {
	public String upload_url;
	public int album_id;
	public int user_id;
}
