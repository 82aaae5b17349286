package com.c19.diradio.serialize;

import java.io.Serializable;

/**
 * An audio file on the device. songData is the file path. visible says whether its row shows a
 * checkbox; it starts false. Kept inside Playlist, so it is saved to RMS with it.
 */
public class FileMp3 implements Serializable {
    private static final long serialVersionUID = -5196379217410528466L;
    private String songTitle;
    private String songArtist;
    private String songData;
    private boolean visible = false;

    public FileMp3() {
        super();
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public void setSongArtist(String songArtist) {
        this.songArtist = songArtist;
    }

    public String getSongData() {
        return songData;
    }

    public void setSongData(String songData) {
        this.songData = songData;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
