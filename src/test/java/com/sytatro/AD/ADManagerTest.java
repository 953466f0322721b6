/*
 * Exercises the ad manager under Robolectric, with settings JSON coming from the seed's initial
 * info, an inline Branding block or the cached copy of earlier settings. Each test builds
 * interstitial and banner queues from those settings, then drives precache, show and banner calls
 * and checks the results. The results read are the current network name, the last show time, the
 * activity a host started and the views put into a banner container. The manager is a singleton,
 * so state left by one call, such as the current network or last show time, is what the next
 * assertion reads. Branding tests store the ad pages in SharedPrefCache under their unit ids
 * before the settings are applied and the queue is precached.
 */
package com.sytatro.AD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.sytatro.AD.networks.Branding;
import com.sytatro.AD.networks.branding.AdUnitItem;
import com.sytatro.AD.networks.branding.BrandingInterstitialActivity;
import com.sytatro.VKGroupContent.Application;
import com.sytatro.VKGroupContent.BrandingSectionActivity;
import com.sytatro.VKGroupContent.Constants;
import com.sytatro.VKGroupContent.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Ads (J16): settings into queues, hand-on, show period, Branding pages and links, cached settings. */
@RunWith(RobolectricTestRunner.class)
public class ADManagerTest {

    /** A Branding block as Branding.init reads it: an html interstitial and section, an image banner. */
    private static final String BRANDING = ("{'interstitial_show_period': 600,"
            + " 'queue': {'interstitial': ['branding', 'adMob'], 'banner': ['branding']},"
            + " 'adMob': {'default': 'ca-app-pub-0000000000000000/1'},"
            + " 'branding': {'sectiontitle': 'Partners', 'secondarypageposition': 3, 'preloadertimeout': 5,"
            + "  'interstitial': [{'id': 'brInt', 'type': 'html', 'close_button': 'white'}],"
            + "  'section': [{'id': 'brSec', 'type': 'html'}],"
            + "  'secondarypage': [{'id': 'brBan', 'type': 'img', 'bgcolor': '#ffffff',"
            + "   'img_320': '" + Constants.URL_BASE + "/images/banner.png', 'url': 'http://ads.example/?show_section'}]}}")
            .replace('\'', '"');
    /**
     * Base64 of a small html page; the interstitial intent extra and the WebView's loadData are
     * both expected to carry exactly this string.
     */
    private static final String PAGE = java.util.Base64.getEncoder()
            .encodeToString("<html><body>Ad page</body></html>".getBytes(StandardCharsets.UTF_8));

    /**
     * The app singleton, whose prepareADManager overloads apply settings to the ad manager.
     */
    private Application app;
    /**
     * A plain started activity that serves as the context activity for precache and show calls;
     * intents it starts are read back through its shadow.
     */
    private Activity host;

    @Before
    public void setUp() {
        app = Application.getInstance();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** adSettings of the app's section of the initial info, read as GroupListFragment reads it. */
    private JSONObject seedAdSettings() throws Exception {
        // The multi id resource is parsed as an Integer before formatting the URL, so a
        // non-numeric resource throws NumberFormatException here.
        JSONObject info = new UrlLoader().loadUrlJSONObjectData(String.format(Constants.URL_INITIAL_INFO,
                Integer.valueOf(app.getString(R.string.app_multiId))));
        // org.json's getJSONObject throws JSONException if data, the content id section or
        // adSettings is missing, which fails the test at once.
        return info.getJSONObject("data").getJSONObject(app.getString(R.string.content_id)).getJSONObject("adSettings");
    }

    /** Branding settings applied, the Branding pages cached as a fetched page would be, the queue precached. */
    private Branding prepareBranding() throws Exception {
        // The last argument is a lifetime in seconds (the expiry test sees 1 lapse within a few
        // seconds); 432000 s is five days, far beyond a test run.
        new SharedPrefCache(app).setStringCache("brInt", PAGE, 432000);
        new SharedPrefCache(app).setStringCache("brSec", PAGE, 432000);
        // Applying the settings before precaching matters: the queue precached next is the one
        // these settings build.
        app.prepareADManager(new JSONObject(BRANDING));
        ADManager.getInstance().precacheInterstitial(host);
        // Queue names in the settings are lower-case ('branding') but networks are looked up by
        // the capitalized name, as the queue assertions elsewhere show.
        return (Branding) ADManager.getInstance().getAdNetwork("Branding");
    }

    private static String startedClass(Activity activity) {
        // Each call takes one intent off the shadow's queue, so two calls read two different
        // starts and a null means nothing further was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void seedSettingsFillQueuesAndANoFillHandsOnToTheNextNetwork() throws Exception {
        // The seed's adSettings are expected to give an AdMob then InMobi interstitial queue,
        // AdMob banners and a 600 s show period.
        app.prepareADManager(seedAdSettings());
        ADManager m = ADManager.getInstance();
        assertEquals(Arrays.asList("AdMob", "InMobi"), m.interstitialNetworks);
        assertEquals(Arrays.asList("AdMob"), m.bannerNetworks);
        assertEquals(600, m.interstitialShowPeriod);
        assertFalse(m.isBrandingAd());

        // Precaching begins at the head of the queue.
        m.precacheInterstitial(host);
        assertEquals("AdMob", m.currentInterstitialNetwork);
        ShadowLooper.idleMainLooper(); // AdMob answers no-fill, InMobi is asked and answers no-fill
        assertEquals("InMobi", m.currentInterstitialNetwork);

        // Nothing loaded: nothing is shown, the queue starts over and the period clock stays put.
        m.showInterstitial(host);
        // A show with nothing loaded resets the current network to the head of the queue.
        assertEquals("AdMob", m.currentInterstitialNetwork);
        // Delta 0: the last show time must still be exactly 0, since nothing was shown.
        assertEquals(0, m.interstitialLastShowTime, 0);
        assertNull(shadowOf(host).getNextStartedActivity());

        FrameLayout banner = new FrameLayout(host);
        // Width 320 is passed as the banner width; the container is expected to get exactly one
        // AdView child.
        m.showBanner(host, banner, 320);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // Lets the banner's posted main-looper work run before the test ends.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void noFillHandsOnWithTheAskingActivityAndAMissingLastNetworkRestartsTheQueue() throws Exception {
        // This test builds its queues by hand instead of from settings, registering AdMob with
        // empty params so its name resolves.
        ADManager m = ADManager.getInstance();
        m.initAdNetwork("AdMob", new JSONObject());
        final List<Activity> asked = new ArrayList<>();
        // Probe records the activity each precache receives and never reports a loaded ad, so
        // every show through it returns false.
        m.adNetworks.put("Probe", new ADManager.AdNetwork(m) {
            public void init(JSONObject params) {}
            public void precacheInterstitial(Activity contextActivity) { asked.add(contextActivity); }
            public boolean showInterstitial(Activity contextActivity) { return false; }
            public void showBanner(Activity contextActivity, ViewGroup adContainer, int width) {}
            public void pause() {}
            public void resume() {}
            public void release() {}
            public boolean isPrecached() { return false; }
        });
        // AdMob's no-fill hands on with the activity that precached last, not a closed earlier one.
        m.setInterstitialNetworks(Arrays.asList("AdMob", "Probe"));
        // The first activity precaches, then is destroyed before host precaches; asked must list
        // first then host, so each hand-on after AdMob's no-fill uses the activity passed to that
        // precache call.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        m.precacheInterstitial(first.get());
        ShadowLooper.idleMainLooper();
        first.pause().stop().destroy();
        m.precacheInterstitial(host);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(first.get(), host), asked);

        // The last name has no network: nothing stays current and a show starts the queue over.
        m.setInterstitialNetworks(Arrays.asList("AdMob", "NoSuchNet"));
        // With the last queue name unknown, the hand-on after the no-fill finds no network and
        // leaves the current network null.
        m.precacheInterstitial(host);
        ShadowLooper.idleMainLooper();
        assertNull(m.currentInterstitialNetwork);
        // A show with no current network restarts the queue at AdMob.
        m.showInterstitial(host);
        assertEquals("AdMob", m.currentInterstitialNetwork);
    }

    @Test
    public void cachedSettingsAreRestoredAtStart() throws Exception {
        // Applying settings also caches them; the no-argument overload below reads that cached
        // copy.
        app.prepareADManager(new JSONObject(BRANDING));
        // The next start: Application.onCreate makes a new ADManager and restores the cached settings.
        new ADManager();
        // The assertions read getInstance(), so they pass only if the freshly constructed manager
        // became the instance and the cached settings were applied to it.
        app.prepareADManager();
        ADManager m = ADManager.getInstance();
        assertEquals(Arrays.asList("Branding", "AdMob"), m.interstitialNetworks);
        assertEquals(Arrays.asList("Branding"), m.bannerNetworks);
        assertEquals(600, m.interstitialShowPeriod);
        assertEquals("Partners", ((Branding) m.getAdNetwork("Branding")).getSectionTitle());
    }

    @Test
    public void queueSkipsUnknownAndUnconfiguredNetworksAndAnEmptyBrandingHandsOn() throws Exception {
        ADManager m = ADManager.getInstance();
        // noSuchNet has a settings block but no network, inMobi is queued but has no settings
        // block; both are expected to be dropped, which empties the banner queue.
        m.initBySettings(new JSONObject(("{'queue': {'interstitial': ['branding', 'noSuchNet', 'inMobi', 'adMob'],"
                + " 'banner': ['inMobi']}, 'branding': {}, 'noSuchNet': {}, 'adMob': {}}").replace('\'', '"')));
        assertEquals(Arrays.asList("Branding", "AdMob"), m.interstitialNetworks);
        assertEquals(Collections.emptyList(), m.bannerNetworks);
        // No interstitial_show_period is given, so the default of 15 * 60 = 900 s applies.
        assertEquals(15 * 60, m.interstitialShowPeriod);
        m.precacheInterstitial(host); // Branding has no interstitial: AdMob is asked at once
        assertEquals("AdMob", m.currentInterstitialNetwork);

        // Without a queue, interstitials come from AdMob alone.
        m.initBySettings(new JSONObject("{\"AdMob\": {}}"));
        // Here the settings key is the capitalized network name and there is no queue block at
        // all.
        assertEquals(Arrays.asList("AdMob"), m.interstitialNetworks);
    }

    @Test
    public void brandingInterstitialKeepsTheShowPeriodAndShowsTheCachedPage() throws Exception {
        Branding branding = prepareBranding();
        // These getters read secondarypageposition and preloadertimeout; with no mainpage units
        // the lookup by type returns null rather than an empty item.
        assertEquals(3, branding.getSecondaryPagePosition());
        assertEquals(5, branding.getPreloaderTimeout());
        assertNull(branding.getAdUnitsByType(Branding.TYPE_MAINPAGE));
        ADManager m = ADManager.getInstance();
        // The earlier precache made Branding current because it heads the interstitial queue.
        assertEquals("Branding", m.currentInterstitialNetwork);

        // The show starts BrandingInterstitialActivity with the cached page as its base64 extra.
        m.showInterstitial(host);
        Intent shown = shadowOf(host).getNextStartedActivity();
        assertEquals(BrandingInterstitialActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(PAGE, shown.getStringExtra(BrandingInterstitialActivity.FIELD_BASE64_HTMLCONTENT));
        m.showInterstitial(host); // within the 600 s period
        assertNull(startedClass(host));
        // Moving the last show time back by the full 600 lets the next show through, so this field
        // and the period share a unit.
        m.interstitialLastShowTime -= 600;
        m.showInterstitial(host);
        assertEquals(BrandingInterstitialActivity.class.getName(), startedClass(host));

        // Built from the same intent the show produced, so the activity sees exactly the extras
        // the manager set.
        BrandingInterstitialActivity activity = Robolectric.buildActivity(BrandingInterstitialActivity.class, shown)
                .setup().get();
        // The content view's first child is a layout holding the WebView at index 0 and the close
        // button at index 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebView page = (WebView) layout.getChildAt(0);
        assertEquals(PAGE, shadowOf(page).getLastLoadData().data);
        assertEquals("base64", shadowOf(page).getLastLoadData().encoding);
        layout.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());

        // Started without extras, the activity finishes during create instead of showing an empty
        // page.
        assertTrue(Robolectric.buildActivity(BrandingInterstitialActivity.class).create().get().isFinishing());
    }

    @Test
    public void brandingLinksOpenTheSectionAnInterstitialOrTheBrowser() throws Exception {
        Branding branding = prepareBranding();
        // The ad unit is put in as a serializable extra alongside the page, as a show would do.
        Intent intent = new Intent(app, BrandingInterstitialActivity.class)
                .putExtra("adItem", branding.getAdUnitsByType(Branding.TYPE_INTERSTITIAL).bannerList.get(0))
                .putExtra(BrandingInterstitialActivity.FIELD_BASE64_HTMLCONTENT, PAGE);
        BrandingInterstitialActivity activity = Robolectric.buildActivity(BrandingInterstitialActivity.class, intent)
                .setup().get();
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // A URL with show_section is consumed (true) and opens the section activity with the
        // section unit brSec, not the interstitial's own unit.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://ads.example/go?show_section=1"));
        Intent section = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrandingSectionActivity.class.getName(), section.getComponent().getClassName());
        assertEquals("brSec", ((AdUnitItem) section.getSerializableExtra("adItem")).id);
        assertTrue(activity.isFinishing()); // a click in an interstitial closes it
        // show_interstitial starts a further interstitial; any other URL falls through to an
        // ACTION_VIEW browser intent with the URL unchanged.
        client.shouldOverrideUrlLoading(page, "http://ads.example/go?show_interstitial=1");
        assertEquals(BrandingInterstitialActivity.class.getName(), startedClass(activity));
        client.shouldOverrideUrlLoading(page, "http://shop.example/offer");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://shop.example/offer", browser.getDataString());

        // The section activity's action bar title comes from the Branding sectiontitle.
        BrandingSectionActivity sectionActivity = Robolectric.buildActivity(BrandingSectionActivity.class, section)
                .setup().get();
        assertEquals("Partners", sectionActivity.getSupportActionBar().getTitle());
        assertFalse(sectionActivity.isFinishing());

        // The secondary-page banner is an image whose show_section link opens the section too.
        FrameLayout banner = new FrameLayout(host);
        // The banner queue holds Branding only, whose secondary-page unit is an img type, so an
        // ImageView is added; its url contains show_section.
        ADManager.getInstance().showBanner(host, banner, 320);
        assertTrue(banner.getChildAt(0) instanceof ImageView);
        banner.getChildAt(0).performClick();
        assertEquals(BrandingSectionActivity.class.getName(), startedClass(host));
    }

    @Test
    public void sharedPrefCacheEntriesExpire() throws Exception {
        SharedPrefCache cache = new SharedPrefCache(app);
        // The two-argument form stores without expiry.
        cache.setStringCache("forever", "a");
        cache.setStringCache("days", "b", 432000);
        cache.setStringCache("second", "c", 1);
        assertEquals("c", cache.getStringCache("second"));
        // Polls every 50 ms for up to five seconds, so the test waits only as long as the
        // one-second entry takes to lapse.
        long end = System.currentTimeMillis() + 5000;
        while (cache.getStringCache("second") != null && System.currentTimeMillis() < end) Thread.sleep(50);
        assertNull(cache.getStringCache("second"));
        assertEquals("a", cache.getStringCache("forever"));
        assertEquals("b", cache.getStringCache("days"));

        // The cache lives in the sharedPrefCache preferences file; reading an expired entry
        // removes it there too.
        SharedPreferences prefs = app.getSharedPreferences("sharedPrefCache", Context.MODE_PRIVATE);
        assertFalse(prefs.contains("second"));
        // A value written straight into the file, not through the cache, reads as null and is
        // deleted on that read.
        prefs.edit().putString("broken", "no expiry").commit();
        assertNull(cache.getStringCache("broken"));
        assertFalse(prefs.contains("broken"));
    }
}
