package com.sytatro.vkapi.classes.MethodResponse;

/**
 * One user of a users.get answer, with the photo fields that VKAccount asks for.
 */
public class User extends Response {
	public long id;
	public String first_name;
	public String last_name;
	public String photo_50;
	public String photo_100;
	public String photo_200;
	public String photo_400;
	/**
	 * A Boolean object rather than a primitive, so it can hold null.
	 */
	public Boolean verified;
}
