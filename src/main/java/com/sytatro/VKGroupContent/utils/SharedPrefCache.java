/*
 * Caches strings by key in a private shared preferences file named sharedPrefCache, opened lazily
 * on first use and then reused.
 */
package com.sytatro.VKGroupContent.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytatro.VKGroupContent.Application;

public class SharedPrefCache {
  protected Context ctx;
  protected SharedPreferences sharedPref;
  
  /**
   * Takes the application context from the Application singleton, so that instance must exist
   * before construction.
   */
  public SharedPrefCache() {
		ctx = Application.getInstance().getApplicationContext();  
  }
  
  protected SharedPreferences getSharedPreferences() {
    if (sharedPref == null) {
      sharedPref = ctx.getSharedPreferences("sharedPrefCache", Context.MODE_PRIVATE);
    }
    
    return sharedPref;
  }
  
  // Кэш строки
  public void setStringCache(String keyId, String cachedData) {
    SharedPreferences.Editor editor = getSharedPreferences().edit();
    editor.putString(keyId, cachedData);
    editor.commit();    
  }
  
  /**
   * Returns null when nothing was stored under keyId.
   */
  public String getStringCache(String keyId) {
    return getSharedPreferences().getString(keyId, null);
  }
}
