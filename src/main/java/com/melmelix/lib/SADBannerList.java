/*
 * Holds the banners for one ad place and the place's size, with a default size of 80. Banners are
 * appended one at a time or replaced as a whole list. The banner offered for display is the one at
 * `showedAdIndex`.
 */
package com.melmelix.lib;

import java.io.Serializable;
import java.util.ArrayList;

public class SADBannerList implements Serializable {

    private static final long serialVersionUID = 1L;

    private int showedAdIndex = 0;
    private int adPlaceSize = 80;
    private ArrayList<SADBanner> bannerList;

    /**
     * Inner (non-static) class, so each banner is tied to the list object that created it.
     */
    public class SADBanner implements Serializable {
        private static final long serialVersionUID = 1L;
        public String html;
        public String appId;
        public String appPackage;
    }

    public SADBannerList() {
        bannerList = new ArrayList<SADBanner>();
    }

    /**
     * Zero or negative values fall back to 80, e.g. setAdPlaceSize(0) stores 80.
     */
    public void setAdPlaceSize(int adPlaceSize) {
        this.adPlaceSize = adPlaceSize;
        if (this.adPlaceSize <= 0) this.adPlaceSize = 80;
    }

    public int getAdPlaceSize() {
        return adPlaceSize;
    }

    public void addBanner(String html, String appPackage, String appId) {
        SADBanner banner = new SADBanner();
        banner.html = html;
        banner.appId = appId;
        banner.appPackage = appPackage;
        bannerList.add(banner);
    }

    /**
     * `showedAdIndex` is never changed in this class, so this gives the first banner, or null when
     * the list is empty.
     */
    public SADBanner getBanner() {
        if (bannerList == null) return null;
        if (bannerList.size() > showedAdIndex) return bannerList.get(showedAdIndex);
        return null;
    }

    public ArrayList<SADBanner> getBannerList() {
        return bannerList;
    }

    /**
     * Keeps the given list itself, so a later `clear` empties that same list.
     */
    public void setBannerList(ArrayList<SADBanner> bannerList) {
        this.bannerList = bannerList;
    }

    /**
     * Resets size to the default but leaves `showedAdIndex` as it is.
     */
    public void clear() {
        this.bannerList.clear();
        adPlaceSize = 80;
    }

}
