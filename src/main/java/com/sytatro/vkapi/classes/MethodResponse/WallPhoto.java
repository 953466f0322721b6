/*
 * Holds a saved wall photo; each field is filled from the JSON key of the same name, with ints
 * left 0 when absent.
 */
package com.sytatro.vkapi.classes.MethodResponse;

public class WallPhoto extends Response {
	public int id;
	public int aid;
	public int owner_id;
	public String src;
	public String src_big;
	public String src_small;
	public String src_xbig;
	public String src_xxbig;
	public int created;
	public int pid;
}
