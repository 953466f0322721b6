/*
 * Static helpers used across the app. They schedule the repeating reminder alarm that
 * LocalBroadcastReceiver turns into a notification, and cover runtime permission checks, network
 * and keyboard helpers, toasts and the comparison of fragment argument bundles. Others choose a
 * photo URL by size, convert dp to pixels, and read or write serialized object files under the
 * app's cache image directories. Methods that take no context get it from the Application
 * singleton, so that instance must exist before they are called.
 */
package com.sytatro.VKGroupContent.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.sytatro.VKGroupContent.Application;
import com.sytatro.VKGroupContent.R;
import com.sytatro.VKGroupContent.entity.GroupInfo;
import com.sytatro.VKGroupContent.receivers.LocalBroadcastReceiver;
import com.sytatro.vkapi.classes.MethodResponse.Attachment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Utils {
	public static final int PERMISSION_REQUEST_CODE = 0x17;
	private static final int NOTIFICATION_ID_NEWCONTENT = 1200;	
	
  /*
   * Работа с нотификациями
   */
  public static void updateLocalNotifications(Context ctx) {
		// Интервал напоминания в часах
		int delay = 72;
			
		// The same receiver, action and request code give the same PendingIntent on each call, so
		// cancel removes any earlier alarm before rescheduling. With delay 72, pingTime is
		// 72*1000*60*60 = 259,200,000 ms. The first reminder comes 72 hours after this call, then
		// roughly every 72 hours. RTC does not wake the device, so a due alarm waits until it is
		// awake.
		Intent i = new Intent(ctx, LocalBroadcastReceiver.class);
		i.setAction("newcontent");
		PendingIntent pIntent = PendingIntent.getBroadcast(ctx, NOTIFICATION_ID_NEWCONTENT, i, PendingIntent.FLAG_UPDATE_CURRENT);              
		long pingTime = delay*1000L*60*60;
		
		long firstTime = System.currentTimeMillis() + pingTime;
		AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);

		am.cancel(pIntent);
    am.setInexactRepeating(AlarmManager.RTC, firstTime, pingTime, pIntent);		
  }
  /*
   * Проверка доступности
   */
  public static boolean checkPermission(Context ctx, String permission) {
  	return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
  }
  
  /**
   * Returns true only when the permission is already granted. Otherwise it starts a request, after
   * an explanatory dialog when the system asks for one, and returns false. The outcome arrives
   * later in the activity's permission result callback with PERMISSION_REQUEST_CODE. A null
   * activity returns false and requests nothing.
   */
  public static boolean checkAndRequestPermission(final Activity activity, final String permission) {
  	boolean result = false;
  	
  	if (activity != null) {
  	  // Проверка наличия разрешения
	  	if (checkPermission(activity, permission)) {
	  		result = true;
	  	}
	  	else {
	  	  // Проверяем не надо ли показать объяснение
	  		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
					new AlertDialog.Builder(activity)
						.setMessage(activity.getResources().getString(R.string.permision_WriteExternalStorage))
						.setPositiveButton(R.string.permision_ButtonOk, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								ActivityCompat.requestPermissions(activity, new String[] { permission }, PERMISSION_REQUEST_CODE);
							}
						}).show();
	  		} 
	  		else {
	  			ActivityCompat.requestPermissions(activity, new String[] { permission }, PERMISSION_REQUEST_CODE);
	  		}			  		
	  	}  		
  	}
  	
  	return result;
  }
  
	public static boolean isNetworkAvailable() {
		Context ctx = Application.getInstance().getApplicationContext();
		ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();
		// True whenever the system reports some active network; null means there is none.
		return activeNetwork != null;
	}
  /*
   * Вывод диалогов
   */
	public static void showToast(int resourceId) {
		// The text is resolved through the Application singleton's resources, and the toast is
		// shown on the application context.
		showToast(Application.getInstance().getResources().getString(resourceId));
  }
	
  public static void showToast(String msg) {
    Toast.makeText(Application.getInstance().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
  }  
  /*
   * Прочее
   */
  public static Boolean isFragmentSettingsEquals(Bundle fragmentArgs, Bundle fragmentSettings) {
  	// The result is false unless both bundles are non-null, have equal sizes and both hold a
  	// groups value. A list is matched by size, by the onlyMyContent flag (false when absent) and
  	// by group ids in order: ids 5,7 against 5,7 match, but 7,5 against 5,7 do not. Any other
  	// groups value must be the very same object, not just an equal one. Keys other than groups and
  	// onlyMyContent are compared only through the bundle size.
  	Boolean result = false;
  	if (fragmentArgs != null && fragmentSettings != null) {
  		if (fragmentArgs.size() != fragmentSettings.size()) { 
  			result = false;
  		}
  		else {
		  	Serializable argsSer = fragmentArgs.getSerializable("groups");
		  	Serializable settingsSer = fragmentSettings.getSerializable("groups");
		  	if (argsSer != null && settingsSer != null) {
		  		if (argsSer instanceof ArrayList<?>) {		
						if (((ArrayList<GroupInfo>)argsSer).size() != ((ArrayList<GroupInfo>)settingsSer).size()
								|| fragmentArgs.getBoolean("onlyMyContent", false) != fragmentSettings.getBoolean("onlyMyContent", false)) {
							return false;
						}
						else {
							// проверка набора групп в соответствии с порядком
							for (int i = 0; i < ((ArrayList<GroupInfo>)argsSer).size(); i++) {
								if (((ArrayList<GroupInfo>)argsSer).get(i).id != ((ArrayList<GroupInfo>)settingsSer).get(i).id) { 
									return false;
								}
							}
						}
					}
		    	else {
		    		if (argsSer != settingsSer) {
		    			return false;
		    		}
		    		else if (fragmentArgs.getBoolean("onlyMyContent", false) != fragmentSettings.getBoolean("onlyMyContent", false)) {
		    			return false;
		    		}
		    	}
		  		
		  		result = true;
		  	} 
  		}
  	}
  	
  	return result;
  }
  
  /**
   * Returns -1 when the package manager cannot find this package name.
   */
  public static int getVersionCode(Context context) {
  	int versionCode = -1;
  	try {
  		versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
  	} catch (PackageManager.NameNotFoundException e) {
  		// пакет не найден, возвращаем -1
  	}
  	
  	return versionCode;
  }

  /**
   * Does nothing unless some view in the activity has focus; otherwise it flips the keyboard
   * between shown and hidden.
   */
  public static void toogleSoftKeyboard(Activity activity) {
  	if (activity.getCurrentFocus() != null) {
  		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
      imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
  	}  	
  }	
  
	public static void showSoftKeyboard(Activity activity, View view) {
		if (activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
  		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}
  
	/**
	 * The window's soft input mode is set to hidden even when nothing has focus, so the keyboard
	 * stays closed when the window next gains focus.
	 */
	public static void hideSoftKeyboard(Activity activity, View view) {
		if (activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);			
		}

		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}	
	
	/**
	 * Prefers the largest size present, 2560 down to 130, and returns an empty string when every
	 * URL is null.
	 */
	public static String getMaxPhotoUrl(Attachment.Photo photoObj) {
		if (photoObj.photo_2560 != null) {
			return photoObj.photo_2560;
		}
		else if (photoObj.photo_1280 != null) {
			return photoObj.photo_1280;
		}
		else if (photoObj.photo_807 != null) {
			return photoObj.photo_807;
		}
		else if (photoObj.photo_604 != null) {
			return photoObj.photo_604;
		}
		else if (photoObj.photo_130 != null) {
    	return photoObj.photo_130;
    }
				
		return "";	
	}
	
	/**
	 * Widths of 700 and up start at 807 and move to larger sizes before smaller ones. Narrower
	 * widths start at 604, move up, and use 130 last. For width 720 with only 1280 and 604 present
	 * this gives 1280; for width 500 with 807 and 604 it gives 604. The result is an empty string
	 * when all are null.
	 */
	public static String getPhotoUrl(Attachment.Photo photoObj, int width) {
    if (width >= 700) {    
    	if (photoObj.photo_807 != null) {
    		return photoObj.photo_807;
    	}
    	else if (photoObj.photo_1280 != null) {
    		return photoObj.photo_1280;
    	}
    	else if (photoObj.photo_2560 != null) {
    		return photoObj.photo_2560;
    	}
    	else if (photoObj.photo_604 != null) {
    		return photoObj.photo_604;
    	}
    	else if (photoObj.photo_130 != null) {
      	return photoObj.photo_130;
      } 
    }
    else if (width >= 480) {
    	if (photoObj.photo_604 != null) {
      	return photoObj.photo_604;
      }
      else if (photoObj.photo_807 != null) {
      	return photoObj.photo_807;
      }
      else if (photoObj.photo_1280 != null) {
      	return photoObj.photo_1280;
      }
      else if (photoObj.photo_2560 != null) {
      	return photoObj.photo_2560;
      }
      else if (photoObj.photo_130 != null) {
      	return photoObj.photo_130;
      }
    }
    else {
    	if (photoObj.photo_604 != null) {
      	return photoObj.photo_604;
      }
      else if (photoObj.photo_807 != null) {
      	return photoObj.photo_807;
      }
      else if (photoObj.photo_1280 != null) {
      	return photoObj.photo_1280;
      }
      else if (photoObj.photo_2560 != null) {
      	return photoObj.photo_2560;
      }
      else if (photoObj.photo_130 != null) {
      	return photoObj.photo_130;
      }    	
    }
    
    return "";	    
	}
	  
	/**
	 * The float result is truncated: 10 dp at density 1.5 gives 15 px, but 1 dp gives 1 px, not
	 * 1.5.
	 */
	public static int convertDpToPixel(float dp, Context context){
	  Resources resources = context.getResources();
	  DisplayMetrics metrics = resources.getDisplayMetrics();
	  float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	  return (int)px;
	}
	/*
	 *	Параметры 
	 */
	protected static Boolean saveObject(String dirName, String fileName, Object obj) {
		// Files go to dirName's cache image directory as fileName plus .obj, and the favorites
		// directory is created first. Closing the object stream also closes the buffered and file
		// streams. Any exception, including one for a non-serializable obj, is printed and gives
		// false.
		try {
			Application.getInstance().createFavoritesDir();
			OutputStream file = new FileOutputStream(Application.getInstance().getCacheImageDir(dirName).getAbsolutePath() + "/" + fileName + ".obj");
			OutputStream buffer = new BufferedOutputStream(file);
			ObjectOutput output = new ObjectOutputStream(buffer);
			try {
				output.writeObject(obj);
			} finally {
				output.close();
			}						
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public static Boolean saveSerializableObject(String dirName, String fileName, Serializable obj) {
		return saveObject(dirName, fileName, obj);
	}
	
	public static Boolean saveParcelableObject(String dirName, String fileName, Parcelable obj) {
		// Only a Parcelable that is also Serializable can be written; no file is touched otherwise.
		if (!(obj instanceof Serializable)) {
			return false;
		}
		return saveObject(dirName, fileName, obj);
	}
	
	/**
	 * Returns null on any failure, such as a missing file, unreadable data or a rejected class;
	 * the error is only printed. Closing the buffer also closes the file stream.
	 */
	public static Object loadObject(String dirName, String fileName) {
		Object result = null;
		try {
			InputStream file = new FileInputStream(Application.getInstance().getCacheImageDir(dirName).getAbsolutePath() + "/" + fileName + ".obj");
			InputStream buffer = new BufferedInputStream(file);
			try {				
				ObjectInput input = new ObjectInputStream(buffer) {
					// Only the classes that the app stores are read: its own, lists and booleans.
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						String name = desc.getName();
						if (!name.startsWith("com.sytatro.") && !name.equals("java.util.ArrayList") && !name.equals("java.lang.Boolean")) {
							throw new InvalidClassException(name, "Not a stored class");
						}
						return super.resolveClass(desc);
					}
				};
				result = input.readObject();
			} finally {
				buffer.close();
			}			
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}		
		
		return result;
	}
	

}
