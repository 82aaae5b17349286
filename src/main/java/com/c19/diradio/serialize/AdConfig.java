/*
 * Holds ad display settings as one serializable object whose fields are public and are also
 * reachable through plain getters and setters. The constructor fills every field at once. Two
 * inputs are normalised on the way in: the shake text becomes a boolean, and a null banner type
 * becomes "banner".
 */
package com.c19.diradio.serialize;

import java.io.Serializable;

public class AdConfig implements Serializable {
    private static final long serialVersionUID = 9130746277943039530L;

    public String Position = "top";
    public boolean Shake = false;
    public int menuNoAds=0;
    public int FBNative=4;
    /**
     * Starts as a one-element array, but the constructor replaces it with the caller's array.
     */
    public int[] Ads = new int[1];
    public int reloadAdmob=0;
    public int CTR=0;
    public int Trick=0;

    public int ShowRating;
    public int Refresh;
    public int Interstitial;

    public String BannerType;

    public String getBannerType() {
        // Falls back to "banner" on read as well, because the public field or the setter can set
        // it to null after construction.
        if(BannerType==null) BannerType = "banner";
        return BannerType;
    }
    public void setBannerType(String bannerType) {
        BannerType = bannerType;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        Position = position;
    }


    public AdConfig(int inter, int ref, String jenis, String position, String shake ,
                    int mNoAds, int showR, int[] aAds,
                    int aFbNative, int aReloadAdmob, int aCTR, int aTrick) {
        Interstitial = inter;
        Trick = aTrick;
        CTR=aCTR;
        reloadAdmob=aReloadAdmob;
        ShowRating =showR;
        Refresh = ref;
        FBNative = aFbNative;
        menuNoAds=mNoAds;
        BannerType = jenis;
        Position = position;
        // Only the exact lowercase "on" enables shake, so "ON" or "yes" give false, and a null
        // shake argument throws NullPointerException.
        Shake = shake.equals("on");
        if(BannerType==null) BannerType = "banner";
        // The array is stored by reference, so later changes to the caller's array show through
        // getAds().
        Ads = aAds;

    }
    public boolean isShake() {
        return Shake;
    }

    public void setShake(boolean shake) {
        Shake = shake;
    }

    public int getRefresh() {
        return Refresh;
    }

    public void setRefresh(int refresh) {
        Refresh = refresh;
    }

    public int getInterstitial() {
        return Interstitial;
    }

    public void setInterstitial(int interstitial) {
        Interstitial = interstitial;
    }

    public int getMenuNoAds() {
        return menuNoAds;
    }

    public void setMenuNoAds(int menuNoAds) {
        this.menuNoAds = menuNoAds;
    }

    public int getShowRating() {
        return ShowRating;
    }

    public void setShowRating(int showRating) {
        ShowRating = showRating;
    }

    public int[] getAds() {
        return Ads;
    }

    public void setAds(int[] ads) {
        Ads = ads;
    }

    public int getFBNative() {
        return FBNative;
    }

    public void setFBNative(int FBNative) {
        this.FBNative = FBNative;
    }

    public int getReloadAdmob() {
        return reloadAdmob;
    }

    public void setReloadAdmob(int reloadAdmob) {
        this.reloadAdmob = reloadAdmob;
    }

    public int getCTR() {
        return CTR;
    }

    public void setCTR(int CTR) {
        this.CTR = CTR;
    }

    public int getTrick() {
        return Trick;
    }

    public void setTrick(int trick) {
        Trick = trick;
    }
}
