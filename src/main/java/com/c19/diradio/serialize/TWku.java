/*
 * Keeps one account's profile data as a serializable object. It stores the id, user name, access
 * token and secret, description, and profile and banner image urls. All fields are set together by
 * the constructor and exposed through getters and setters. The token and secret are plain fields,
 * so they go into the serialized form with everything else.
 */
package com.c19.diradio.serialize;

import java.io.Serializable;

public class TWku implements Serializable
{
	
	private static final long serialVersionUID = 8681132225865410988L;
	private String twId;
	private String twUserName;
	private String twToken;
	private String twSecret;
	private String twDesc;
	private String twProfileUrl;
	private String twBannerUrl;
	public String getTwId() {
		return twId;
	}
	public void setTwId(String twId) {
		this.twId = twId;
	}
	public String getTwUserName() {
		return twUserName;
	}
	public void setTwUserName(String twUserName) {
		this.twUserName = twUserName;
	}
	public String getTwBannerUrl() {
		return twBannerUrl;
	}
	public void setTwBannerUrl(String twBannerUrl) {
		this.twBannerUrl = twBannerUrl;
	}
	public String getTwProfileUrl() {
		return twProfileUrl;
	}
	public void setTwProfileUrl(String twProfileUrl) {
		this.twProfileUrl = twProfileUrl;
	}
	public String getTwToken() {
		return twToken;
	}
	public void setTwToken(String twToken) {
		this.twToken = twToken;
	}
	public String getTwSecret() {
		return twSecret;
	}
	public void setTwSecret(String twSecret) {
		this.twSecret = twSecret;
	}
	public String getTwDesc() {
		return twDesc;
	}
	public void setTwDesc(String twDesc) {
		this.twDesc = twDesc;
	}
	/**
	 * Parameters map by position: nickname goes to twUserName and bio goes to twDesc. Each is
	 * stored as given, null included.
	 */
	public TWku(String twid, String nickname, String twtoken, String twsecret,
                String bio ,
			String twProfileUrl, String twBannerUrl) {
		super();
		this.twId = twid;
		this.twUserName = nickname;
		this.twToken = twtoken;
		this.twSecret = twsecret;
		this.twDesc = bio;
		this.twProfileUrl = twProfileUrl;
		this.twBannerUrl = twBannerUrl;
	}
	
	
}
