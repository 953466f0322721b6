/*
 * Full-screen interstitial that shows one HTML banner passed in the launching intent as a
 * serialized AdUnitItem plus its HTML, already base64 encoded. onCreate logs a show event, stacks
 * a WebView and a close button in a black FrameLayout, and loads the HTML. The activity closes
 * itself when either extra is missing, when the close button is tapped, or when a link in the page
 * is followed.
 */
package com.sytatro.AD.networks.branding;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;

import com.sytatro.AD.ADManager;
import com.sytatro.AD.R;
import com.sytatro.AD.networks.Branding;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BrandingInterstitialActivity extends Activity {

    /**
     * These are the extra keys; onCreate reads the item with the literal "adItem", which equals
     * FIELD_AD_ITEM.
     */
    public static final String FIELD_AD_ITEM = "adItem";
    public static final String FIELD_BASE64_HTMLCONTENT = "base64HtmlContent";

    protected FrameLayout layout;
    protected ImageButton closeButton;
    protected WebView webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which happens near the end of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        AdUnitItem adItem = null;
        String base64HtmlContent = null;
        Intent intent = getIntent();
        try{
            adItem = (AdUnitItem)intent.getSerializableExtra("adItem");
            base64HtmlContent = intent.getStringExtra(FIELD_BASE64_HTMLCONTENT);
        }catch(Exception e){e.printStackTrace();}

        // Both extras are required; returning right after finish stops the rest of onCreate from
        // using null values.
        if(adItem==null || base64HtmlContent==null){
            finish();
            return;
        }
        
        // The cast requires the network registered as "Branding" to be a Branding instance.
        final Branding branding = (Branding)ADManager.getInstance().getAdNetwork("Branding");
        
        // Logs one show event labelled with the item id plus "_show"; with no tracker, nothing is
        // sent.
        Tracker t = branding.getAdManager().getTracker();
        if(t!=null){
	        t.send(new HitBuilders.EventBuilder()
	        .setCategory("adBranding")
	        .setAction("interstitial")
	        .setLabel(adItem.id+"_show")
	        .setValue(1).build());
        }
        
        layout = new FrameLayout(this);
        layout.setBackgroundColor(this.getResources().getColor(android.R.color.black));
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

        closeButton = new ImageButton(this);
        // The button is a 40dp square placed 10dp in from the top-right corner.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(com.sytatro.AD.Utils.convertDpToPixel(40, this), com.sytatro.AD.Utils.convertDpToPixel(40, this));
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.rightMargin=com.sytatro.AD.Utils.convertDpToPixel(10, this);
        lp.topMargin=com.sytatro.AD.Utils.convertDpToPixel(10, this);
        closeButton.setLayoutParams(lp);
        Drawable closeButtonDrawable;
        if(adItem.closeButton!=null && adItem.closeButton.equals(AdUnitItem.CLOSEBUTTON_WHITE)){
            closeButtonDrawable = getResources().getDrawable(R.drawable.button_branding_close_white_states);
        }else{
            closeButtonDrawable = getResources().getDrawable(R.drawable.button_branding_close_states);
        }

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable
        // instead.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            closeButton.setBackgroundDrawable(closeButtonDrawable);
        }else{
            closeButton.setBackground(closeButtonDrawable);
        }


        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // maxwidth 0 only sets the initial height, which the next line replaces with full size.
        // closeAfterClick true makes BrandingWebViewClient finish this activity after handling a
        // clicked link.
        webview = Utils.createAdWebView(branding,"interstitial", BrandingInterstitialActivity.this, adItem, 0,true);
        webview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));//fill space
        
        layout.addView(webview);
        // Added after the WebView so the close button draws above it in the FrameLayout.
        layout.addView(closeButton);

        setContentView(layout);
        
        // The WebView starts hidden; this call loads the base64 HTML and makes the view visible.
        Utils.webViewloadUrl(webview,base64HtmlContent);
    }

}
