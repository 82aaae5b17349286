/*
 * Describes one list entry as serializable data. An entry is either a radio station, with its
 * stream url, city, genre, counts and attached comments, ratings and timeline posts, or a slot
 * that only carries a native ad. The constructor chosen decides which kind of entry it is. The
 * play flag marks the entry currently playing.
 */
package com.c19.diradio.serialize;

import com.facebook.ads.NativeAd;

import java.io.Serializable;

public class Station implements Serializable{
	private static final long serialVersionUID = 1L;
	private String id;
    /**
     * Any constructor that takes a type overwrites this default with its argument, null included.
     */
    private String type = "aac";
    private String caption;

    private String url;
	private String city;
	private String genre;
	private String image_url;
	private String now_playing;
	private int comments = 0;
	private int likes = 0;
	/**
	 * The default of 5 survives only in ad-only entries. The short constructor sets 4, and the
	 * full constructor uses the caller's value.
	 */
	private int rating = 5;
	private Comment[] UserComments;
	private Rating[] UserRatings;
	private TwTimelines[] TwTimelines;
    private boolean isPlay = false;

    public boolean isPlay() {
        return isPlay;
    }

    public void setIsPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    public TwTimelines[] getTwTimelines() {
		return TwTimelines;
	}

	public void setTwTimelines(TwTimelines[] twTimelines) {
		TwTimelines = twTimelines;
	}

	public Comment[] getUserComments() {
		return UserComments;
	}

	public void setUserComments(Comment[] userComments) {
		UserComments = userComments;
	}

	public Rating[] getUserRatings() {
		return UserRatings;
	}

	public void setUserRatings(Rating[] userRatings) {
		UserRatings = userRatings;
	}
	
	/**
	 * Ad-only entry: id, url and caption stay null, and the three arrays stay null, so readers
	 * must check getNativeAd() or handle nulls first.
	 */
	public Station(NativeAd aAd)
	{
		nativeAd = aAd;		
	}
	/**
	 * Stores the three arrays by reference, so they can be null if the caller passes null.
	 */
	public Station( String id, String type, String caption, String url, String city, String genre, String image_url, String now_playing,
			 int comments, int likes, int rating,
			 Comment[] UComments, Rating[] uRatings, TwTimelines[] twTimelines) {		

		this.id = id;
        this.setType(type);
        this.caption = caption;
        this.url = url;
		this.rating = rating;
		this.city = city;
		this.genre = genre;
		this.image_url = image_url;		
		this.now_playing = now_playing;
		this.comments = comments;
		this.likes = likes;
		this.UserComments = UComments;
		this.UserRatings = uRatings;
		this.TwTimelines = twTimelines;

	}
	
	/**
	 * Builds a station with no social data: rating 4, zero counts and empty arrays, so callers can
	 * loop over comments, ratings and timelines without null checks.
	 */
	public  Station( String id, String type, String caption, String url, String city, String genre, String image_url, String now_playing)
	{
		this.id = id;
        this.setType(type);
        this.caption = caption;
        this.url = url;
		this.rating = 4;
		this.city = city;
		this.genre = genre;
		this.image_url = image_url;		
		this.now_playing = now_playing;
		this.comments = 0;
		this.likes = 0;
		this.UserComments = new Comment[0];
		this.UserRatings = new Rating[0];
		this.TwTimelines = new TwTimelines[0];
	}
	
	/**
	 * Set only by the ad-only constructor or the setter. Station constructors leave it null.
	 */
	private NativeAd nativeAd;
	
	public NativeAd getNativeAd() {
		return nativeAd;
	}

	public void setNativeAd(NativeAd nativeAd) {
		this.nativeAd = nativeAd;
	}
	public void init()
	{
		
	}
	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getNow_playing() {
		return now_playing;
	}

	public void setNow_playing(String now_playing) {
		this.now_playing = now_playing;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


}
