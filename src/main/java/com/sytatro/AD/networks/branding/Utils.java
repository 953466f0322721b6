/*
 * Builds, fills and routes branding ad views. fillViewBanner takes the next item of an ad type and
 * builds either an image view loaded by Universal Image Loader or a WebView filled with base64
 * HTML. It then swaps the view into a container, warms the caches for the type named in precache,
 * and logs a show event. Clicks on either view are logged and passed to proccessUrl, which asks
 * Branding for an interstitial or section or opens the URL externally. HTML is kept base64 encoded
 * in SharedPrefCache under the item id, served from there first and refreshed from the network on
 * a background thread.
 */
package com.sytatro.AD.networks.branding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sytatro.AD.ADManager;
import com.sytatro.AD.Base64;
import com.sytatro.AD.SharedPrefCache;
import com.sytatro.AD.StretchyImageView;
import com.sytatro.AD.UrlLoader;
import com.sytatro.AD.networks.Branding;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class Utils {
	
	/**
	 * proccessUrl matches these as substrings, so any clicked URL containing one of these words
	 * triggers the in-app action instead of an external open.
	 */
	public static final String URI_SHOW_INTERSTITIAL = "show_interstitial";
	public static final String URI_SHOW_SECTION = "show_section";
	public static final String FIELD_AD_ITEM = "adItem";
	public static final String FIELD_BASE64_HTMLCONTENT = "base64HtmlContent";
	
	/**
	 * Hands the URL to whatever app handles ACTION_VIEW. Any exception, such as having no handler,
	 * is swallowed and the click does nothing.
	 */
	public static void openUrl(Context ctx,String url){
	    try{
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        Uri uri = Uri.parse(url); 
	        intent.setData(uri);
	        ctx.startActivity(intent);
	    }catch(Exception e){
	    }
	}

    /**
     * The interstitial marker is checked first, so a URL containing both words shows the
     * interstitial; url must not be null.
     */
    public static void proccessUrl(Branding branding,Activity ctx,String url){

        if(url.contains(Utils.URI_SHOW_INTERSTITIAL)){
            branding.showInterstitial(ctx);
        }else if(url.contains(Utils.URI_SHOW_SECTION)){
            branding.showSection(ctx);
        } else {
            Utils.openUrl(ctx,url);
        }
    }
	
	/**
	 * Without an activity only images are warmed, because the HTML prefetch needs one for
	 * SharedPrefCache and the UI thread.
	 */
	public static void cachePreloadImages(AdUnit adUnit){
		cachePreloadImages(adUnit,null);
	}
		
	/**
	 * For each item, requests every non-empty image size that the disc cache returns no file for,
	 * without a listener, so the loader only caches it. With an activity, items that have an
	 * iframe URL for this API level also get their HTML fetched and cached.
	 */
	public static void cachePreloadImages(AdUnit adUnit,Activity actvity){
		if(adUnit!=null&&adUnit.bannerList!=null&&adUnit.bannerList.size()>0){
			ImageLoader im = ImageLoader.getInstance();
			for(int i=0;i<adUnit.bannerList.size();i++){
				if(adUnit.bannerList.get(i).img_320!=null&&adUnit.bannerList.get(i).img_320.length()>0
				&& im.getDiscCache().get(adUnit.bannerList.get(i).img_320) == null) {
					im.loadImage(adUnit.bannerList.get(i).img_320, null);
				}
				if(adUnit.bannerList.get(i).img_480!=null&&adUnit.bannerList.get(i).img_480.length()>0
				&& im.getDiscCache().get(adUnit.bannerList.get(i).img_480) == null) {
					im.loadImage(adUnit.bannerList.get(i).img_480, null);
				}
				if(adUnit.bannerList.get(i).img_640!=null&&adUnit.bannerList.get(i).img_640.length()>0
				&& im.getDiscCache().get(adUnit.bannerList.get(i).img_640) == null) {
					im.loadImage(adUnit.bannerList.get(i).img_640, null);
				}
				if(actvity!=null && adUnit.bannerList.get(i).getIframeUrl() != null){
					getBase64HtmlContent(actvity,adUnit.bannerList.get(i),null);
				}
			}
		}
	}
	
	/**
	 * The shorter overloads default closeAfterClick to false and the listener to null.
	 */
	public static ImageView createImageAdView(Branding branding, String bannerType, Activity ctx, final AdUnitItem item,int maxwidth){
		return  createImageAdView(branding, bannerType, ctx,item, maxwidth,false,null);
	}
	
	public static ImageView createImageAdView(Branding branding, String bannerType, Activity ctx, final AdUnitItem item,int maxwidth,AdLoadingListener loadingListener){
		return  createImageAdView(branding, bannerType, ctx,item, maxwidth,false,loadingListener);
	}

	public static ImageView createImageAdView(Branding branding, String bannerType, Activity ctx, final AdUnitItem item,int maxwidth,Boolean closeAfterClick){
		return  createImageAdView(branding, bannerType, ctx,item, maxwidth,closeAfterClick,null);
	}
	
	/**
	 * bgcolor must be a string that Color.parseColor accepts, such as "#000000"; anything else
	 * makes it throw before the view is returned.
	 */
	public static ImageView createImageAdView(final Branding branding, final String bannerType,final Activity ctx, final AdUnitItem item,int maxwidth,final Boolean closeAfterClick,final AdLoadingListener loadingListener){
		StretchyImageView iv = new StretchyImageView(ctx);
		LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iv.setLayoutParams(ll1);
		iv.setBackgroundColor(Color.parseColor(item.bgcolor));
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setPadding(0,0,0,0);
		iv.setAdjustViewBounds(true);
		// getImgUrlByWidth chooses the image from maxwidth. The outcome goes to the optional
		// listener, with cancellation reported as a failure.
		ImageLoader.getInstance().displayImage(item.getImgUrlByWidth(maxwidth,ctx), iv, new ImageLoadingListener(){

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
				if(loadingListener!=null)loadingListener.onLoadingFailed();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
				if(loadingListener!=null)loadingListener.onLoadingComplete();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if(loadingListener!=null)loadingListener.onLoadingFailed();
			}
			
		});
		iv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // A click logs "<id>_click" under the banner type and routes item.url, and only
                // after that finishes the activity when closeAfterClick is set.
                Tracker t = branding.getAdManager().getTracker();
                if(t!=null){
                    t.send(new HitBuilders.EventBuilder()
                    .setCategory("adBranding")
                    .setAction(bannerType)
                    .setLabel(item.id+"_click")
                    .setValue(1).build());
                }
                Utils.proccessUrl(branding,ctx,item.url);
                if(ctx!=null&&closeAfterClick) ctx.finish();
            }
			
		});
		
		return iv;	
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public static WebView createAdWebView(Branding branding, String bannerType, Activity ctx,AdUnitItem ai,int maxwidth){
		return createAdWebView(branding, bannerType, ctx,ai,maxwidth,false);
	}

	
	/**
	 * The view starts GONE with no content, so the caller must load it; webViewloadUrl or
	 * BrandingWebViewClient.onPageFinished then makes it visible. The height comes from the item's
	 * iframe heights for maxwidth, or WRAP_CONTENT when none applies. JavaScript is on and the
	 * view takes no focus.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	public static WebView createAdWebView(Branding branding,String bannerType,Activity ctx,AdUnitItem ai,int maxwidth,Boolean closeAfterClick){
		WebView _wv = new WebView(ctx);
		
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ai.getIframeHeightByWidth(maxwidth,ctx));
		_wv.setLayoutParams(ll);
		_wv.getSettings().setJavaScriptEnabled(true);
		_wv.setHorizontalScrollBarEnabled(false);
		_wv.setVerticalScrollBarEnabled(false);
		_wv.setFocusable(false);
		_wv.setFocusableInTouchMode(false);
		_wv.setVisibility(View.GONE);
		BrandingWebViewClient wvc = new BrandingWebViewClient(branding,bannerType, ai);
		wvc.setCloseAfterClick(closeAfterClick);
		_wv.setWebViewClient(wvc);
		return _wv;
	}

    /**
     * Builds the section screen from the "adItem" extra of the activity's intent and returns null
     * when it is absent, so BrandingSectionActivity can finish. The show event goes to ADManager's
     * tracker directly.
     */
    public static ViewGroup createSectionLayout(final Activity context) {
        AdUnitItem adItem = null;
        Intent intent = context.getIntent();
        try {
            adItem = (AdUnitItem) intent.getSerializableExtra("adItem");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adItem == null) {
            return null;
        }

        Tracker t = ADManager.getInstance().getTracker();
        if (t != null) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("adBranding")
                    .setAction("section")
                    .setLabel(adItem.id + "_show")
                    .setValue(1).build());
        }

        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(lp);
        layout.setGravity(Gravity.CENTER);


        final ProgressBar progressBar = new ProgressBar(context);
        LinearLayout.LayoutParams lpProgress = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(lpProgress);
        lp.gravity = Gravity.CENTER;

        Branding branding = (Branding) ADManager.getInstance().getAdNetwork("Branding");

        // maxwidth 0 picks iframeheight_320 or WRAP_CONTENT, but the params are replaced with full
        // size two lines below.
        final WebView webview = Utils.createAdWebView(branding, "section", context, adItem, 0);
        webview.setVerticalScrollBarEnabled(true);
        webview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // The callback can fire twice: first at once with the cached HTML, before the views are
        // even added, and later on the UI thread if the download differs. Each call reloads the
        // WebView and hides the spinner; with no cache and a failed download, the spinner stays.
        Utils.getBase64HtmlContent(context, adItem, new Utils.OnLoadHtmlListener() {

            @Override
            public void onLoad(final String cahcedBase64HtmlContent) {
                Utils.webViewloadUrl(webview, cahcedBase64HtmlContent);
                progressBar.setVisibility(View.GONE);
            }
        });

        layout.addView(webview);
        layout.addView(progressBar);
        return layout;
    }


	/**
	 * Receives base64 encoded HTML that is ready for webViewloadUrl.
	 */
	public interface OnLoadHtmlListener {
		void onLoad(String cachedBase64HtmlContent);
	}
	
	// Delivers the cached content right away, then reloads it in the background and delivers it again if it changed
	public static void getBase64HtmlContent(final Activity activity,final AdUnitItem adItem,final OnLoadHtmlListener listener){
		
		// Entries are keyed by the item id and store the encoded HTML, so two items sharing an id
		// share content.
		final SharedPrefCache cache = new SharedPrefCache(activity);
		final String cahcedBase64HtmlContent = cache.getStringCache(adItem.id);
		// An empty cached string counts as no cache.
		if(listener!=null && cahcedBase64HtmlContent!=null && cahcedBase64HtmlContent.length()>0)listener.onLoad(cahcedBase64HtmlContent);
		
		// Each call starts its own thread, which keeps the network read off the UI thread.
		new Thread() {
		    public void run() {
		    	
		    	try{
		            UrlLoader loader = new UrlLoader();
		            String htmlContent = loader.loadUrlData(adItem.getIframeUrl());
		            // A null or empty download leaves the cache untouched and triggers no second
		            // callback.
		            if(htmlContent!=null && htmlContent.length() > 0){
		                // UTF-8 bytes are encoded to match the "text/html; charset=utf-8" and
		                // "base64" arguments that webViewloadUrl passes to loadData.
		                final String base64HtmlContent = Base64.encodeBytes(htmlContent.getBytes("UTF-8"), Base64.ENCODE);
		                activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cache.setStringCache(adItem.id, base64HtmlContent, 432000);
                                // The HTML is delivered again only when it is new. Cached "A" with
                                // downloaded "A" gives one callback in total; downloaded "B" gives
                                // a second callback with "B".
                                if(listener!=null && (cahcedBase64HtmlContent==null || !base64HtmlContent.equals(cahcedBase64HtmlContent)))listener.onLoad(base64HtmlContent);
                                System.gc();
                            }        
                        });       
		            }
		    	}catch(Exception e){
		    		// Network and encoding errors are printed and dropped, which leaves the
		    		// listener with the cached copy, if there is one.
		    		e.printStackTrace();
		    	}
		    }
		}.start();
		
	}
	
	public static void webViewloadUrl(WebView webView,String base64HtmlContent){
		Utils.webViewloadUrl(webView, base64HtmlContent,null);
	}
	
	/**
	 * The view is made visible and the listener told of completion as soon as loadData is called,
	 * not when the page has rendered.
	 */
	public static void webViewloadUrl(WebView webView,String base64HtmlContent,AdLoadingListener loadingListener){
		webView.loadData(base64HtmlContent, "text/html; charset=utf-8", "base64"); 
		webView.setVisibility(View.VISIBLE);
		if(loadingListener!=null)loadingListener.onLoadingComplete();
	}
	
	public static void webViewloadUrl(final Activity activity,final WebView webView,final AdUnitItem adItem){
		Utils.webViewloadUrl(activity,webView, adItem,null);
	}
	
	/**
	 * Loads through the cache-then-network path, so the WebView may be loaded, and the listener
	 * notified, twice.
	 */
	public static void webViewloadUrl(final Activity activity,final WebView webView,final AdUnitItem adItem,final AdLoadingListener loadingListener){
		
		Utils.getBase64HtmlContent(activity,adItem,new OnLoadHtmlListener(){

			@Override
			public void onLoad(String cahcedBase64HtmlContent) {
				Utils.webViewloadUrl(webView, cahcedBase64HtmlContent,loadingListener);
			}
			
		});
		
	}	
	
	public static void fillViewBanner(Branding branding,String bannerType,Activity ctx,ViewGroup v,int maxwidth){
		fillViewBanner(branding,bannerType,ctx,v, maxwidth,null);
	}
		
	/**
	 * Does nothing unless the ad type has at least one item; otherwise the next item in rotation
	 * is shown.
	 */
	public static void fillViewBanner(Branding branding,String bannerType,Activity ctx,ViewGroup v,int maxwidth,AdLoadingListener loadingListener){
		AdUnit adUnit = branding.getAdUnitsByType(bannerType);
		
		if(adUnit != null && adUnit.bannerList != null && adUnit.bannerList.size()>0){
			
			View adView = null;
			AdUnitItem item = adUnit.getAdItem();
		
			// item.type must be set. Types other than img and html build no view, which leaves v
			// unchanged and logs nothing.
			if(item.type.equals(AdUnitItem.TYPE_IMG)){	
				adView = createImageAdView(branding,bannerType, ctx, item,  maxwidth,loadingListener);
			}else if(item.type.equals(AdUnitItem.TYPE_HTML)){
				// HTML banners are built without closeAfterClick, and their loading starts before
				// the view is attached to v.
				adView = createAdWebView(branding,bannerType, ctx, item,  maxwidth);
				webViewloadUrl(ctx, (WebView)adView, item,loadingListener);
			}
				
			if(adView != null){
				v.removeAllViews();
				v.addView(adView);
				// Applied after addView so it replaces the params the builders set, making
				// preloader banners fill the container.
				if(bannerType.equals("preloader")) adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				// precache names another ad type whose images, and HTML, are fetched ahead of
				// time.
				if(item.precache!=null && item.precache.length()>0 ){
					AdUnit preloadAdUnit = branding.getAdUnitsByType(item.precache);
					cachePreloadImages(preloadAdUnit,ctx);
				}
				
				// The show event is sent when the view is inserted, without waiting for its
				// content to load.
				Tracker t = branding.getAdManager().getTracker();
				if(t!=null){
					t.send(new HitBuilders.EventBuilder()
				    .setCategory("adBranding")
				    .setAction(bannerType)
				    .setLabel(item.id+"_show")
				    .setValue(1).build());
				}
			}	
		}
	}

}
