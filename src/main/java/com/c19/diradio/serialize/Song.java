package com.c19.diradio.serialize;

import java.io.Serializable;

/**
 * Lyrics of one song: judul is the title, lirik the lyrics as HTML and plain the same lyrics as
 * plain text.
 */
public class Song implements Serializable {
    private static final long serialVersionUID = 2913538840571650163L;
    private int id;
    private String artist;
    private String judul;
    private String lirik;
    private String plain;

    public Song(int id, String artist, String judul, String lirik, String plain) {
        super();
        this.id = id;
        this.artist = artist;
        this.judul = judul;
        this.lirik = lirik;
        this.plain = plain;
    }

    public String getArtist() {
        return artist;
    }

    public String getJudul() {
        return judul;
    }

    public String getLirik() {
        return lirik;
    }

    public String getPlain() {
        return plain;
    }
}
