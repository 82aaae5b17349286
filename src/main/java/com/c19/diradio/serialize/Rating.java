package com.c19.diradio.serialize;

import java.io.Serializable;

/**
 * One rating of a station: a comment with a star count. Kept inside Station, so it is written
 * with it to Intent extras and RMS.
 */
public class Rating implements Serializable {
    private static final long serialVersionUID = -6126304725829460177L;
    private int id;
    private int station_id;
    /**
     * The author of the rating.
     */
    private int user_id;
    private String nickname;
    private String img_url;
    private String message;
    /**
     * Kept as the text received.
     */
    private String dtcreated;
    /**
     * 0 to 5. Other values are stored as given.
     */
    private int star;

    public Rating(int id, int station_id, int user_id, String nickname, String img_url,
                  String message, String dtcreated, int star) {
        super();
        this.id = id;
        this.station_id = station_id;
        this.user_id = user_id;
        this.nickname = nickname;
        this.img_url = img_url;
        this.message = message;
        this.dtcreated = dtcreated;
        this.star = star;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The author's image url (img_url).
     */
    public String getAvatar() {
        return img_url;
    }

    public int getStar() {
        return star;
    }
}
