/*
 * Caches strings in the private SharedPreferences file "sharedPrefCache", each stored as "<expiry
 * millis>|<data>". setStringCache turns a ttl in seconds into an expiry and commits synchronously.
 * getStringCache parses the prefix, removes malformed or expired entries and returns null for
 * them. The preferences handle is fetched lazily on first use.
 */
package com.sytatro.AD;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefCache {
    protected Context ctx;
    
    protected SharedPreferences sharedPref;
    
    protected static final String KEY_TTL = "ttl";
    protected static final String KEY_DATA = "data";
    
    public SharedPrefCache(Context ctx) {
        this.ctx = ctx;
    }
    
    protected SharedPreferences getSharedPreferences(){
        if (this.sharedPref == null) {
            this.sharedPref = this.ctx.getSharedPreferences(
                    "sharedPrefCache",Context.MODE_PRIVATE);
        }
        return this.sharedPref;
    }
    
    public void setStringCache(String key,String data) {        
        this.setStringCache(key,data,0);
    }
    
    public void setStringCache(String key,String data,long ttl) {
        // Converts seconds to milliseconds. A ttl of 0 stays 0, which means the entry never
        // expires.
        ttl = ttl * 1000;
        long currentMilis = System.currentTimeMillis();
        // a ttl smaller than the current time is relative and becomes an absolute expiry time
        if (ttl != 0l && ttl < currentMilis) {
            // A ttl of 60 becomes 60000 ms, which is below the current time, so the expiry becomes
            // now + 60000.
            ttl = ttl + currentMilis;
        }
        
        // The expiry comes first and the read splits at the first "|" only, so the data itself may
        // contain "|".
        data = String.valueOf(ttl) + "|" + data;
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, data);
        editor.commit();
    }
    
    public String getStringCache(String key) {
        String data = getSharedPreferences().getString(key, null);
        
        if (data != null) {
            String[] splitedData = data.split("\\|",2);
            // A value with no separator is treated as corrupt and deleted.
            if (splitedData.length < 2) {
                this.removeStringCache(key);
                data = null;
            } else {
                // A non-numeric prefix makes parseLong throw NumberFormatException out of this
                // method.
                long ttl = Long.parseLong(splitedData[0]);
                // An entry counts as expired once the current time reaches its expiry; it is
                // deleted and reads as null.
                if (ttl != 0l && ttl <= System.currentTimeMillis()) {
                    this.removeStringCache(key);
                    data = null;
                } else {
                    data = splitedData[1];
                }
            }
        }
        return data;
    }
    
    protected void removeStringCache(String key) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(key);
        editor.commit();
    }
}
