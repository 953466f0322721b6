/*
 * Holds process-wide setup for the app and stays reachable through the static singleton, which is
 * assigned in onCreate before the image loader and ad setup run. Helpers (tracker, preference
 * cache, API client, favorites, rate-us prompt) are each created lazily on first request and then
 * reused. The image loader gets a disk cache folder on external storage, or in the app's files
 * directory, and default display options kept for getOptions. Ad settings restored from the
 * preference cache configure ADManager and register the branding section activity.
 */
package com.sytatro.VKGroupContent;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;

import com.sytatro.AD.ADManager;
import com.sytatro.AD.networks.Branding;
import com.sytatro.RateUs.RateUsManager;
import com.sytatro.VKGroupContent.api.Api;
import com.sytatro.VKGroupContent.utils.SharedPrefCache;
import com.sytatro.VKGroupContent.utils.Tracker;
import com.sytatro.VKGroupContent.utils.Utils;
import com.sytatro.vkapi.VKApi;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.File;

import org.json.JSONObject;

public class Application extends android.app.Application  {
    
	protected DisplayImageOptions options;
	protected VKApi vkapi;
    protected FavoritesManager favoritesManager;
    protected RateUsManager rateUsManager;

    public Boolean isNewAppVersionAvailable = false;
    public Boolean isCategoriesContentActive = false;
    /**
     * Null until onCreate runs, so getInstance returns null before the application object is
     * created.
     */
    private static Application singleton = null;
    /**
     * Preference key under which the JSON text of the ad settings is stored and read back on the
     * next start.
     */
    public static final String CACHE_KEY_ADSETTINGS = "adSettings";    
    protected SharedPrefCache sharedPrefCache;
    protected Tracker tracker;
     
    public static Application getInstance(){
    	return singleton;
    }
      
    @Override
	public final void onCreate() {
        super.onCreate();
        singleton = this;
        new ADManager(); //initializing ADManager

        prepareImgLoader();        
        prepareADManager();
        // Publishes the package name as a JVM system property so any code in the process can read
        // it with System.getProperty("appPackage").
        System.getProperties().setProperty("appPackage", this.getApplicationContext().getPackageName()); 
    }

    public Tracker getTracker(){
        if(tracker == null)
            tracker = new Tracker(this);

        return tracker;
    }

    /* preparing Ad Manager */
    public void prepareADManager()
    {
        //getting cached AD settings
        String adSettingsString = getSharedPrefCache().getStringCache(CACHE_KEY_ADSETTINGS);
        // With nothing cached, ADManager is left without settings; a string that fails to parse is
        // dropped silently in the empty catch.
        if(adSettingsString != null)
        {
            try
            {
                JSONObject adSettings = new JSONObject(adSettingsString);
                // Passes false because the settings came from the cache, so writing them back
                // would only store the same text again.
                prepareADManager(adSettings, false);
            }
            catch(Exception e)
            {

            }
        }
    }

    /**
     * Settings given here are always stored, so the no-argument overload can restore them after a
     * restart.
     */
    public void prepareADManager(JSONObject adSettings)
    {
        prepareADManager(adSettings, true);
    }

	public void prepareADManager(JSONObject adSettings, Boolean cacheAdSettings)
	{
		//getting true ADManager instance
		ADManager adManager = ADManager.getInstance();
		// Settings are applied before isBrandingAd is asked, since that query reflects the
		// settings just loaded.
		adManager.initBySettings(adSettings);
		
		//registering Activity class name for Branding
		if(adManager.isBrandingAd())
		{
			((Branding) adManager.getAdNetwork("Branding")).registerSectionActivityClass(BrandingSectionActivity.class);
		}

		if(cacheAdSettings)
            getSharedPrefCache().setStringCache(CACHE_KEY_ADSETTINGS, adSettings.toString());
	}

    public SharedPrefCache getSharedPrefCache()
    {
        if(sharedPrefCache == null)
            sharedPrefCache = new SharedPrefCache();

        return sharedPrefCache;
    }

	/**
	 * The field is declared as VKApi but this getter fills it with an Api, which makes the cast on
	 * return valid.
	 */
	public Api getVKApi(){
		if(vkapi == null)
			vkapi = new Api(getApplicationContext());
			
		return (Api) vkapi;
	}

    public FavoritesManager getFavoriteManager()
    {
        if(favoritesManager == null)
            favoritesManager = new FavoritesManager();

        return favoritesManager;
    }

    /**
     * Builds only the File; the folder is not created. The path is the storage root, then the
     * app_folder string appended with no separator, then "/" and the subfolder when that is
     * non-empty, so "cachedImgs" gives root + app_folder + "/cachedImgs". An empty name yields the
     * base folder; a null name throws from length().
     */
    @SuppressWarnings("deprecation")
	public File getCacheImageDir(String subFolderName)
    {
        String imgCachePath;

        // External storage is used only if it is mounted and write permission is granted;
        // otherwise the path falls back to the app's own files directory.
        if (  android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()) 
                && Utils.checkPermission(this.getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
        	
        	//if sd card available and permission granted
            imgCachePath = android.os.Environment.getExternalStorageDirectory().toString();
        } else {
        	//if sd card unavailable
            imgCachePath = this.getFilesDir().toString();
        }
        imgCachePath+=this.getResources().getString(R.string.app_folder);
        
        if(subFolderName.length() > 0)
        	imgCachePath+="/"+subFolderName;
        
        File mediaStorage = new File(imgCachePath);
        return mediaStorage;
    }

    public void createImageCacheDir()
    {
    	File mediaStorage = getCacheImageDir("cachedImgs");
        if(!mediaStorage.exists()) {
            // mkdirs also creates the missing parent folders.
            mediaStorage.mkdirs();
        }
    }
    
    public void createFavoritesDir()
    {
    	File mediaStorage = getCacheImageDir("favorites");
        if(!mediaStorage.exists()) {
            mediaStorage.mkdirs();
        }
    }
    
	 /**
	  * The Handler is built on the calling thread, so this must run on a thread with a Looper,
	  * such as the main thread. Images are downsampled by powers of two, cached in memory and on
	  * disk, and fade in over 100 ms.
	  */
	 public DisplayImageOptions createDisplayImageOptions(Boolean considerExifParams)
	 {
		return new DisplayImageOptions.Builder()
		 .resetViewBeforeLoading(true)
		 .cacheInMemory(true)
		 .cacheOnDisc(true)
		 .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		 .bitmapConfig(Bitmap.Config.ARGB_8888)
		 .handler(new Handler())
		 .displayer(new MyFadeInBitmapDisplayer(100))
		 .considerExifParams(considerExifParams)
		 .build();
	 }
    
    /**
     * The cache folder is created first so UnlimitedDiscCache gets an existing directory. The
     * memory cache is 2 * 1024 * 1024 = 2,097,152 bytes. init runs inside onCreate, so the loader
     * is configured before any screen can request images.
     */
    protected void prepareImgLoader() {
    	//initialize image loader for post image
    	
    	createImageCacheDir();
    	File diskCacheDir = getCacheImageDir("cachedImgs");
    
	    options = createDisplayImageOptions(false);

	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
	    .threadPoolSize(3)
	    .threadPriority(Thread.NORM_PRIORITY)
	    .tasksProcessingOrder(QueueProcessingType.FIFO)
	    .denyCacheImageMultipleSizesInMemory()
	    .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
		.memoryCacheSize(2 * 1024 * 1024)
		.memoryCacheSizePercentage(13)
		.discCache(new UnlimitedDiscCache(diskCacheDir ,new HashCodeFileNameGenerator()))
		.discCacheSize(50 * 1024 * 1024)
		.discCacheFileCount(100)
	    .imageDownloader(new BaseImageDownloader(getApplicationContext()))
	    .imageDecoder(new BaseImageDecoder(false))
	    .defaultDisplayImageOptions(options)
	    .build();
	    ImageLoader.getInstance().init(config);
    }

	public DisplayImageOptions getOptions() {
		return options;
	}

    /**
     * Swallows an IllegalStateException thrown while fading in, printing it instead of letting it
     * propagate.
     */
    public class MyFadeInBitmapDisplayer extends FadeInBitmapDisplayer {
        public MyFadeInBitmapDisplayer(int durationMillis) {
            super(durationMillis);
        }

        @Override
		public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
			try {
				super.display(bitmap, imageAware, loadedFrom);
			}
			catch (IllegalStateException e)
            { e.printStackTrace(); }
		}

    }

    /**
     * Built once from two string resources; the maximum show count goes through Integer.valueOf,
     * so a non-numeric resource throws NumberFormatException.
     */
    public RateUsManager getRateUsManager()
    {
        if(rateUsManager == null)
            rateUsManager = new RateUsManager(
                    getResources().getString(R.string.rateUs_appMarketUrl),
                    Integer.valueOf(getResources().getString(R.string.rateUs_maxShoCount))
            );

        return rateUsManager;
    }
}
