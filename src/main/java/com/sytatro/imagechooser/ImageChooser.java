/*
 * Starts a gallery pick for any image type from either an Activity or a support Fragment and turns
 * the returned Intent into a file path for an OnChooseListener. The caller must forward the pick
 * result to onActivityResult. That method first asks the content resolver for the media DATA
 * column and otherwise falls back to the URI's own path if that file exists. Any failure,
 * including a null Intent, reaches onError with the exception's message.
 */
package com.sytatro.imagechooser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.format.Time;

import com.sytatro.VKGroupContent.Application;

import java.io.File;

/**
 * Class for choose image.
 * Returns path to the image.
 */
public class ImageChooser {

	public static final int REQUEST_CAPTURE_PICTURE = 292;
	/**
	 * Request code given to startActivityForResult; the caller compares it to route the result
	 * back here.
	 */
	public static final int REQUEST_PICK_PICTURE = 291;
	
	public static final int MAX_BITMAP_WIDTH = 2000;
	
	public interface OnChooseListener {
		public void onSuccess(String imagePath);
		public void onError(String errorMsg);
	}
	
	/**
	 * Only the constructor used sets activity or fragment; choosePicture tries activity first.
	 */
	protected Activity activity;
	protected Fragment fragment;
	protected OnChooseListener listener;
	protected File cachePath;
	
	public ImageChooser(Activity activity, File cachePath) {
		this.activity = activity;
		this.cachePath = cachePath;
	}
	
	public ImageChooser(Fragment fragment, File cachePath) {
		this.fragment = fragment;
		this.cachePath = cachePath;
	}
	
	/**
	 * Set listener to image chooser
	 * @param listener listener
	 */
	public void setOnChooseListener(OnChooseListener listener) {
		this.listener = listener;
	}

	public void choosePicture() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		if (activity != null) {
			activity.startActivityForResult(photoPickerIntent, REQUEST_PICK_PICTURE);			
		}
		else if (fragment != null) {
			fragment.startActivityForResult(photoPickerIntent, REQUEST_PICK_PICTURE);						
		}
	}
		
	/**
	 * requestCode is not read here, so the caller decides which results to forward.
	 */
	public void onActivityResult(int requestCode, Intent data) {
		try {	
			Uri activityImageUri = data.getData();

			String imgPath = getRealPathFromURI(activityImageUri);

			if (imgPath == null) {
				// With no DATA row, a URI whose path is "/storage/x.jpg" is accepted only if that
				// file exists.
				if (activityImageUri == null) {
					throw new Exception("Can`t get real path for image.");
				}
				imgPath = activityImageUri.getPath();					
				if ((imgPath == null) || (!new File(imgPath).exists())) {
					throw new Exception("Can`t get real path for image.");
				}
			}
			
			if (listener != null) {
				listener.onSuccess(imgPath);
			}
			
			System.gc();
			
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onError(e.getLocalizedMessage());
			}			
		}		
	}

	/**
	 * Fields are zero-padded, so a timestamp like 2015-1-5 3:07:09 reads "20150105030709" and
	 * different times never give the same name.
	 */
	protected String getTmpFileName() {
		Time time = new Time();
		time.setToNow();
		return time.format("%Y%m%d%H%M%S") + ".jpg";
	}
	
	/**
	 * Returns null when the resolver gives no cursor, no row or no data column; the cursor is
	 * always closed.
	 */
	protected String getRealPathFromURI(Uri contentUri) {
	    String res = null;
	    String[] proj = { MediaStore.Images.Media.DATA };
	    // The query asks only for the DATA column of the given URI.
	    Cursor cursor = Application.getInstance().getContentResolver().query(contentUri, proj, null, null, null);
	    if(cursor!=null){
	        try {
	            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	            // The column index is checked because getColumnIndex returns -1 when the provider
	            // lacks the column.
	            if (column_index >= 0 && cursor.moveToFirst()) {
	                res = cursor.getString(column_index);
	            }
	        } finally {
	            cursor.close();
	        }
	    }
	    return res;
	}	
}
