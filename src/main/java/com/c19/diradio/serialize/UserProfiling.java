package com.c19.diradio.serialize;

import java.io.Serializable;

/**
 * Where the device is, as found from its IP address. Saved to RMS. Every value is kept as the
 * text received, lat and lon included.
 */
public class UserProfiling implements Serializable {
    private static final long serialVersionUID = -4711032581246357608L;
    private String ipaddress;
    private String city;
    private String lat;
    private String lon;
    private String country;
    private String countryCode;

    public UserProfiling() {
        super();
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
