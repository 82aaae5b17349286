/*
 * Describes a visual theme: its id, name, code, colours and the image urls it uses. The default
 * constructor builds a fallback theme with only a preview image. The full constructor parses a
 * comma-separated colour string into main, text and secondary colours, with fallbacks, and builds
 * all image urls under TEMPLATES_URL plus the theme code. Both constructors stamp lastUpdate with
 * the current time. isNeedUpdate() then reports whether more than a minute has passed since that
 * stamp.
 */
package com.c19.diradio.serialize;

import android.graphics.Color;

import java.io.Serializable;
import java.util.StringTokenizer;

public class Theme implements Serializable {
    private static final long serialVersionUID = -2315193204594210866L;

    private int id;
    private String name;
    private String preview;
    private String nomer;
    private String color1;
    private String bg1;
    private String bg2;
    private String bg3;
    private String bg4;
    private String mainColor;
    private String cover;
    private int negative = 0;
    private String textColor;
    /**
     * Used unless a valid first or third colour replaces it. getSecColor() also restores it if it
     * is set to null.
     */
    private String secColor = "#000000";

    private boolean isCheck = false;
    /**
     * Both constructors overwrite this with the current time.
     */
    private long lastUpdate = System.currentTimeMillis() - (60000 * 60 * 36);

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNomer() {
        return nomer;
    }

    public void setNomer(String nomer) {
        this.nomer = nomer;
    }

    public String getColor1() {
        return color1;
    }

    public void setColor1(String color1) {
        this.color1 = color1;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public int getNegative() {
        return negative;
    }

    public void setNegative(int negative) {
        this.negative = negative;
    }

    /**
     * Where the theme pictures are served.
     */
    public static String TEMPLATES_URL = "http://themes.example/diradio/templates/";

    /**
     * The fallback theme has no colours or background urls, so mainColor, textColor, bg1 to bg4
     * and cover stay null.
     */
    public Theme() {
        super();
        this.id = -1;
        name = "Default";
        nomer = "-001";
        preview = TEMPLATES_URL + "default.jpg";
        lastUpdate = System.currentTimeMillis();
    }

    public Theme(int id, String aNo, String aName, String aCl, String aPrev, int aNeg) {
        // The theme code becomes a folder name. For example, aNo "012" gives TEMPLATES_URL +
        // "012/", and bg1 then becomes TEMPLATES_URL + "012/bg1.jpg".
        String basedUrl = TEMPLATES_URL + aNo + "/";
        this.id = id;
        lastUpdate = System.currentTimeMillis();
        negative = aNeg;
        name = aName;
        nomer = aNo;
        color1 = aCl;
        // comma-separated colors: main, text, secondary
        StringTokenizer st = new StringTokenizer(color1, ",");
        int idx = 0;
        while (st.hasMoreTokens()) {
            String cl = st.nextToken();
            // A valid first colour also sets secColor and resets the text colour to white, and
            // later tokens may then override those. An invalid first colour is ignored, leaving
            // mainColor and textColor null if nothing follows.
            if (idx == 0) {
                try {
                    Color.parseColor(cl);
                    mainColor = cl;
                    secColor = cl;
                    textColor = "#ffffff";
                } catch (Exception e) {
                }
            } else if (idx == 1) {
                try {
                    Color.parseColor(cl);
                } catch (Exception e) {
                    cl = "#ffffff";
                }
                textColor = cl;
            } else if (idx == 2) {
                try {
                    Color.parseColor(cl);
                } catch (Exception e) {
                    cl = "#002244";
                }
                secColor = cl;
            }
            idx++;
        }
        preview = basedUrl + aPrev;
        bg1 = basedUrl + "bg1.jpg";
        bg2 = basedUrl + "bg2.jpg";
        bg3 = basedUrl + "bg3.jpg";
        bg4 = basedUrl + "bg4.jpg";
        cover = basedUrl + "mcover.jpg";
    }

    public String getBg1() {
        return bg1;
    }

    public void setBg1(String bg1) {
        this.bg1 = bg1;
    }

    public String getBg2() {
        return bg2;
    }

    public void setBg2(String bg2) {
        this.bg2 = bg2;
    }

    public String getBg3() {
        return bg3;
    }

    public void setBg3(String bg3) {
        this.bg3 = bg3;
    }

    public String getBg4() {
        return bg4;
    }

    public void setBg4(String bg4) {
        this.bg4 = bg4;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getMainColor() {
        return mainColor;
    }

    public void setMainColor(String mainColor) {
        this.mainColor = mainColor;
    }

    public String getSecColor() {
        if (secColor == null) secColor = "#000000";
        return secColor;
    }

    public void setSecColor(String secColor) {
        this.secColor = secColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void init() {
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public boolean isNeedUpdate() {
        long now = System.currentTimeMillis();
        // Returns true once more than 60000 ms has passed. For example, a lastUpdate 90000 ms old
        // gives true and one 30000 ms old gives false.
        return ((now - lastUpdate) > 60000);
    }
}
