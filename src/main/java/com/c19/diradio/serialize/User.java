/*
 * Holds one user profile as serializable data: the id, nickname, avatar and cover urls, about
 * text, follower counts and lists, comments and timeline. It also holds a raw JSON string that is
 * stored and returned as is. The full constructor derives a larger avatar url from the avatar url.
 * The smaller constructors set only a few fields and leave the rest at their defaults or null.
 * Some getters replace missing values and store the replacement: nickname becomes "Anonymous" and
 * about_me becomes an empty string.
 */
package com.c19.diradio.serialize;

import java.io.Serializable;

public class User implements Serializable {

    private static final long serialVersionUID = -3423845120876461831L;
    private String id;
    private String nickname;
    private String img_url;
    private String bigimg_url;
    private String cover_url;
    private String about_me;
    private String loginSocial = "0";
    private Comment[] Timelines;
    /**
     * Read by getNumFollowed() and written by setNumFollowed().
     */
    private int follower = 0;
    private int following = 0;
    private User[] Followers;
    private User[] Following;
    /**
     * A String rather than a boolean, so any comparison must use the text "false" or whatever the
     * server sends.
     */
    private String Follow = "false";
    private String imsi = "";
    private String json;
    private Comment[] UComments;

    private int no_ads = 0;
    public String getLoginSocial() {
        return loginSocial;
    }

    public void setLoginSocial(String loginSocial) {
        this.loginSocial = loginSocial;
    }


    public User() {
    }

    /**
     * Copies only the id, nickname and avatar from the comment. The "" + prefix turns the user id
     * into a String.
     */
    public User(Comment c) {
        id = "" + c.getUser_id();
        nickname = c.getNickname();
        img_url = c.getAvatar();

    }


    public User(String id, String nickname, String img_url, String about_me) {

        this.id = id;
        this.nickname = nickname;
        this.img_url = img_url;
        this.about_me = about_me;

    }

    /**
     * Only this constructor fills bigimg_url. The other constructors leave it null.
     */
    public User(String id, String nickname, String img_url, String cover_url, String about_me, int following, int followers,
                User[] Following, User[] Followers,
                Comment[] UComments, Comment[] timelines, String Follow, int aNoAds) {
        this.id = id;
        this.nickname = nickname;
        this.img_url = img_url;
        bigimg_url = img_url;
        this.cover_url = cover_url;
        // derive a larger avatar url from the given image url
        if (img_url != null && img_url.indexOf("avatar") > 0) {
            bigimg_url = img_url.substring(0, img_url.lastIndexOf("/")) + "/big/" + img_url.substring(img_url.lastIndexOf("/") + 1);
        }

        // Runs after the avatar rewrite on the same value, and the second check keeps the suffix
        // from being added twice.
        if (bigimg_url != null && bigimg_url.indexOf("facebook.com") > 0 && bigimg_url.indexOf("?type=large") < 0) {
            bigimg_url += "?type=large";
        }

        if (bigimg_url != null && bigimg_url.indexOf("_normal.jpg") > 0) {
            bigimg_url = bigimg_url.substring(0, bigimg_url.indexOf("_normal.jpg")) + ".jpg";
        }

        this.Timelines = timelines;
        this.about_me = about_me;
        this.following = following;
        this.follower = followers;

        this.Followers = Followers;
        this.Following = Following;
        this.Follow = Follow;
        this.UComments = UComments;

        no_ads = aNoAds;
    }

    public int getNo_ads() {
        return no_ads;
    }

    public void setNo_ads(int no_ads) {
        this.no_ads = no_ads;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public void init() {
    }

    public String getFollow() {
        return Follow;
    }

    public void setFollow(String follow) {
        Follow = follow;
    }

    public Comment[] getTimelines() {
        return Timelines;
    }

    public void setTimelines(Comment[] timelines) {
        Timelines = timelines;
    }

    public Comment[] getUComments() {
        return UComments;
    }

    public void setUComments(Comment[] uComments) {
        UComments = uComments;
    }

    public int getNumFollowed() {
        return follower;
    }

    public void setNumFollowed(int followed) {
        this.follower = followed;
    }

    public int getNumFollowing() {
        return following;
    }

    /**
     * Sets the following count.
     */
    public void setNumFollowing(int following) {
        this.following = following;
    }

    public User[] getFollowers() {
        return Followers;
    }

    /**
     * Sets the Followers array, not the follower count.
     */
    public void setFollower(User[] followers) {
        this.Followers = followers;
    }

    public User[] getFollowing() {
        return Following;
    }

    public void setFollowing(User[] following) {
        this.Following = following;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * Returns whatever setJson stored, null before any call. No JSON is built from the fields.
     */
    public String toJson() {
        return this.json;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        // An empty or null nickname is replaced and stored, so later reads see "Anonymous" too.
        if (nickname == null || nickname.equals(""))
            nickname = "Anonymous";

        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getAbout_me() {
        // Null becomes an empty string and stays stored.
        if (about_me == null)
            about_me = "";
        return about_me;
    }

    public void setAbout_me(String about_me) {
        this.about_me = about_me;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getBigimg_url() {
        return bigimg_url;
    }

    public void setBigimg_url(String bigimg_url) {
        this.bigimg_url = bigimg_url;
    }


}
