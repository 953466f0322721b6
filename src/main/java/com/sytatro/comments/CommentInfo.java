package com.sytatro.comments;

import java.io.Serializable;

/**
 * One comment of a post: its id, the author's account id, name and avatar, the text and the
 * creation time as Unix seconds.
 */
public class CommentInfo implements Serializable {
	/**
	 * Kept at 1, so serialized comments can be read back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1l;

	public String id;
	public String accountId;
	public String fullName;
	public String avatarUrl;
	public String comment;
	/**
	 * This is in seconds, so multiply by 1000 before formatting it as a date.
	 */
	public long created;
}
