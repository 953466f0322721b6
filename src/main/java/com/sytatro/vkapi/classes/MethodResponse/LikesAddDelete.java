/*
 * Reply to likes.add and likes.delete, carrying the likes count alongside the inherited count and
 * items.
 */
package com.sytatro.vkapi.classes.MethodResponse;

public class LikesAddDelete extends ResponseObject {
	public int likes;
}
