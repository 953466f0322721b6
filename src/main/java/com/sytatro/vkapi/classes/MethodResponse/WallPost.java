/*
 * Reply to wall.post, whose post_id is filled by name and stays 0 when absent.
 */
package com.sytatro.vkapi.classes.MethodResponse;

public class WallPost extends ResponseObject {
	public int post_id;
}
