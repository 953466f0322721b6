/*
 * Holds one group record, each public field filled from the JSON key of the same name by
 * fillResponse; absent keys leave 0 or null.
 */
package com.sytatro.vkapi.classes.MethodResponse;

public class Group extends Response {
	public int id;
	public String name;
	public String screen_name;
	public int is_closed;
	public String type;
	/**
	 * Boolean fields read the JSON value as an int, so 1 becomes true and 0 false.
	 */
	public Boolean is_admin;
	/**
	 * Read as an int and cast to byte, so values above 127 wrap.
	 */
	public byte admin_level;
	public Boolean is_member;
	public String photo_50;
	public String photo_100;
	public String photo_200;
	
	public String activity;
	public int counters;
	public int country;
	public String city;
	public String status;
	public String description;
	public int members_count;
	public int start_date;
	public int end_date;
	public String site;
	public String contacts;
	public String links;
	public String wiki_page;
	public int fixed_post;
	public Boolean verified;
	public Boolean can_post;
	public Boolean can_see_all_posts;
}
