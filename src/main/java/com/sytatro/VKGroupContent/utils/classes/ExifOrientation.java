/*
 * Holds an Exif orientation code and a rotation that starts at zero.
 */
package com.sytatro.VKGroupContent.utils.classes;

public class ExifOrientation {
	public int orientation; // Exif
	public int rotation = 0;
}
