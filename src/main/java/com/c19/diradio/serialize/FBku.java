package com.c19.diradio.serialize;

import com.facebook.AccessToken;

import java.io.Serializable;

/**
 * The signed-in Facebook account. Saved to RMS, which writes fbtoken along with the profile
 * fields. The AccessToken object cannot be serialized, so it is transient and comes back null
 * after a load.
 */
public class FBku implements Serializable {
    private static final long serialVersionUID = 3386745215630584561L;
    private transient AccessToken token;
    private String fbid;
    private String nickname;
    private String fbtoken;
    private String bio;
    /**
     * The sixth constructor argument. Callers pass "" and nothing reads it.
     */
    private String extra;
    private String cover;

    /**
     * The parameters map to fields by position: name goes to nickname and coverUrl to cover.
     */
    public FBku(AccessToken token, String fbid, String name, String fbtoken, String bio,
                String extra, String coverUrl) {
        super();
        this.token = token;
        this.fbid = fbid;
        this.nickname = name;
        this.fbtoken = fbtoken;
        this.bio = bio;
        this.extra = extra;
        this.cover = coverUrl;
    }

    public String getFbid() {
        return fbid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFbtoken() {
        return fbtoken;
    }

    public String getBio() {
        return bio;
    }

    public String getCover() {
        return cover;
    }
}
