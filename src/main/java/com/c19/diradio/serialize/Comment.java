package com.c19.diradio.serialize;

import java.io.Serializable;

/**
 * One comment row. Station comments, comments on a user's wall and timeline entries all use this
 * class. Kept inside Station and User, so it is written with them to Intent extras and RMS.
 */
public class Comment implements Serializable {
    private static final long serialVersionUID = 5260815637719422310L;
    private int id;
    /**
     * The station id for a station comment, the wall owner's uid for a wall comment, and 0 for a
     * timeline entry.
     */
    private int station_id;
    /**
     * The author of the comment.
     */
    private int user_id;
    private String nickname;
    private String img_url;
    private String message;
    /**
     * Kept as the text received.
     */
    private String dtcreated;

    public Comment(int id, int station_id, int user_id, String nickname, String img_url,
                   String message, String dtcreated) {
        super();
        this.id = id;
        this.station_id = station_id;
        this.user_id = user_id;
        this.nickname = nickname;
        this.img_url = img_url;
        this.message = message;
        this.dtcreated = dtcreated;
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
}
