/*
 * Reads image size and EXIF orientation and re-encodes images to files. getBitmapOptions reports
 * dimensions without decoding pixels and can swap them for rotated photos via
 * getBitmapOrientation. compressImage decodes a file fully and hands it to saveBitmap. saveBitmap
 * writes the encoded bitmap and then copies back the source's EXIF orientation tag.
 */
package com.sytatro.VKGroupContent.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.sytatro.VKGroupContent.utils.classes.ExifOrientation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {	
	/**
	 * Maps the EXIF orientation tag to clockwise degrees. A missing tag reads as normal, and
	 * normal, flipped or transposed values all give rotation 0.
	 */
	public static ExifOrientation getBitmapOrientation(String srcFile) throws IOException {
		ExifInterface exif = new ExifInterface(srcFile);
		
		ExifOrientation exifObj = new ExifOrientation();
		exifObj.orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		exifObj.rotation = 0;		
    if (exifObj.orientation == ExifInterface.ORIENTATION_ROTATE_90) {
    	exifObj.rotation = 90;
    } 
    else if (exifObj.orientation == ExifInterface.ORIENTATION_ROTATE_180) {
    	exifObj.rotation = 180;
    }
    else if (exifObj.orientation == ExifInterface.ORIENTATION_ROTATE_270) {
    	exifObj.rotation = 270; 
    }    		
		return exifObj;
	}
	
	public static BitmapFactory.Options getBitmapOptions(String filePath) throws IOException {
		return getBitmapOptions(filePath, false);
	}
	
	/**
	 * With inJustDecodeBounds only outWidth and outHeight are filled, and no pixel memory is
	 * allocated. With considerExifParams true, a 4000x3000 file tagged ROTATE_90 is reported as
	 * 3000 wide and 4000 high, its upright size.
	 */
	public static BitmapFactory.Options getBitmapOptions(String filePath, Boolean considerExifParams) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;		
		BitmapFactory.decodeFile(filePath, options);		
   
		if (considerExifParams) {
			ExifOrientation exifObj = getBitmapOrientation(filePath);
	
			int tmpWidth, tmpHeight;
			if (exifObj.rotation == 90 || exifObj.rotation == 270) {
				tmpHeight = options.outWidth;
				tmpWidth = options.outHeight;
			}
			else {
				tmpHeight = options.outHeight;
				tmpWidth = options.outWidth;
			}
			
			options.outWidth = tmpWidth;
			options.outHeight = tmpHeight;
		}
    
    return options;
	}
	
	/**
	 * Without a target file, the re-encoded image overwrites the source path.
	 */
	public static void compressImage(String sourceFilePath, Bitmap.CompressFormat compressFormat, int quality) throws IOException {
		compressImage(sourceFilePath, compressFormat, quality, new File(sourceFilePath));
	}
	
	public static void compressImage(String sourceFilePath, Bitmap.CompressFormat compressFormat, int quality, File tmpFile) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		Bitmap tmpBitmap = BitmapFactory.decodeFile(sourceFilePath, options);
		// The source EXIF is read before saving: when tmpFile is the source, writing first would
		// replace the original orientation tag with none.
		ExifInterface exifData = new ExifInterface(sourceFilePath);
		saveBitmap(tmpBitmap, tmpFile, compressFormat, quality, exifData);
		tmpBitmap.recycle();		
	}
	
	public static void saveBitmap(Bitmap bmp, File _outfile, Bitmap.CompressFormat compressFormat, int quality, ExifInterface srcExifData) throws IOException {
		saveBitmap(bmp, _outfile, compressFormat, quality);
		
		// Bitmap.compress writes no EXIF, so the orientation tag is copied onto the new file
		// afterwards; without it a rotated photo would show sideways.
		ExifInterface newExif = new ExifInterface(_outfile.getAbsolutePath());		
		newExif.setAttribute(ExifInterface.TAG_ORIENTATION, srcExifData.getAttribute(ExifInterface.TAG_ORIENTATION));
		newExif.saveAttributes();
	}
	
	public static void saveBitmap(Bitmap bmp, File _outfile, Bitmap.CompressFormat compressFormat, int quality) throws IOException {
		// The stream is closed even if compress throws.
		FileOutputStream fOut = new FileOutputStream(_outfile);
		try {
			bmp.compress(compressFormat, quality, fOut);
			fOut.flush();
		} finally {
			fOut.close();
		}
	}	
}
