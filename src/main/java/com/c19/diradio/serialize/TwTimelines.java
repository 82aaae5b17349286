/*
 * Holds one timeline post linked to a station as serializable data: the status id, station id,
 * author id and screen name, avatar url, message text and creation time. The creation time is kept
 * as the string it arrived as. Station keeps arrays of these objects, and the short Station
 * constructor gives it an empty array.
 */
package com.c19.diradio.serialize;

import java.io.Serializable;

//KONTEKS TWITTER
public class TwTimelines implements Serializable {
    private static final long serialVersionUID = -3472145927108444992L;
    private String status_id;
    /**
     * An int here, while Station's own id is a String, so matching the two needs a conversion.
     */
    private int station_id;
    private String screen_name;
    private String img_url;
    private String dtcreated;
    private String msg;
    private String tw_id;

    public TwTimelines() {
        super();

    }

    public void init() {
    }

    /**
     * Argument order differs from field order: tw_id comes third and dtcreated last. Swapping them
     * compiles silently because both are Strings.
     */
    public TwTimelines(String status_id, int station_id, String tw_id, String screen_name,
                       String img_url, String msg, String dtcreated) {
        super();
        this.status_id = status_id;
        this.station_id = station_id;
        this.dtcreated = dtcreated;
        this.msg = msg;
        this.tw_id = tw_id;
        this.screen_name = screen_name;
        this.img_url = img_url;

    }

    public String getTw_id() {
        return tw_id;
    }

    public void setTw_id(String tw_id) {
        this.tw_id = tw_id;
    }

    public int getStation_id() {
        return station_id;
    }

    public void setStation_id(int station_id) {
        this.station_id = station_id;
    }

    public String getStatus_id() {
        return status_id;
    }

    public void setStatus_id(String status_id) {
        this.status_id = status_id;
    }


    public String getScreen_name() {
        return screen_name;
    }


    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getDtcreated() {
        return dtcreated;
    }

    public void setDtcreated(String dtcreated) {
        this.dtcreated = dtcreated;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }


}
