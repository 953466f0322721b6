/*
 * Keeps parsed banner lists in memory, one per app id and ad place id pair, behind a shared
 * instance. `prepareAdPlaceData` takes an ad place JSON object and empties that pair's list. It
 * then stores the place's banner size and appends each ad entry's html, package and app id. When a
 * context is an Activity, it finally swaps in the list returned by `Utils.removeInstalledApps`.
 */
package com.melmelix.lib;

import android.app.Activity;
import android.content.Context;

import com.melmelix.lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CachedData {
    private static CachedData singleton = null;
    protected Map<String, SADBannerList> bannerList;

    /**
     * The constructor assigns `singleton`, so creating an object here is enough to fill it before
     * it is returned.
     */
    public static CachedData getInstance() {
        if (singleton == null) {
            new CachedData();
        }
        return singleton;
    }

    public CachedData() {
        singleton = this;
        bannerList = new HashMap<String, SADBannerList>();
    }

    /**
     * Joins the two ids with an underscore, so appID "a" and adPlaceID "b" give the key "a_b".
     */
    protected String getBannerListKey(String appID, String adPlaceID) {
        return new StringBuilder(appID).append("_").append(adPlaceID).toString();
    }

    /**
     * Creates and stores an empty list on first lookup, so callers never get null for a pair.
     */
    protected SADBannerList getBannerList(String appID, String adPlaceID) {
        String key = getBannerListKey(appID, adPlaceID);
        if (!bannerList.containsKey(key)) bannerList.put(key, new SADBannerList());
        return bannerList.get(key);
    }

    protected void clearAdPlaceData(String appID, String adPlaceID) {
        SADBannerList bannerList = getBannerList(appID, adPlaceID);
        bannerList.clear();
    }

    protected void prepareAdPlaceData(
            Context context,
            String appID,
            String adPlaceID,
            JSONObject adPlaceJSONObject) {
        clearAdPlaceData(appID, adPlaceID);

        // Uses the shared instance rather than `this` to fetch the list it fills.
        SADBannerList bannerList = CachedData.getInstance().getBannerList(appID, adPlaceID);

        // A missing "banner_size" gives 0 from `optInt`, which the setter turns into 80.
        bannerList.setAdPlaceSize(adPlaceJSONObject.optInt("banner_size"));

        JSONArray adJSONArray = adPlaceJSONObject.optJSONArray("ad");
        // With no ads the list stays empty and the installed-app filter is skipped.
        if (adJSONArray == null || adJSONArray.length() == 0) return;

        for (int i = 0; i < adJSONArray.length(); i++) {
            JSONObject adObject = adJSONArray.optJSONObject(i);
            if (adObject == null) continue;
            bannerList.addBanner(
                    adObject.optString("html"),
                    adObject.optString("package"),
                    adObject.optString("app_id")
            );
        }

        // The filter needs an Activity; for any other context the full list is kept.
        if (context instanceof Activity) {
            ArrayList<SADBannerList.SADBanner> notInstalledBannerList =
                    Utils.removeInstalledApps(
                            (Activity) context,
                            bannerList.getBannerList()
                    );

            bannerList.setBannerList(notInstalledBannerList);
        }

    }

}
