/*
 * Holds app-wide settings and state as mutable static fields that other classes read and write
 * directly. PLAYSTORE is built from PACKAGE_NAME once, when the class loads, so a later change to
 * PACKAGE_NAME does not update it.
 */
package com.c19.diradio;

import com.c19.diradio.serialize.Station;

public class GlobalParameter {


    public static String PACKAGE_NAME = "com.c19.diradio";
    public static String PLAYSTORE = "market://details?id=" + PACKAGE_NAME;

    public static String REGISTER_BY_EMAIL_URL = "https://backend.example/diradio/drlogin/signupv3.php";
    public static String SUBMIT_RATING         = "https://backend.example/diradio/submitrating.php" ;
    public static String SUBMIT_RADIO         = "http://submit.backend.example/diradio/submitradio.php" ;
    public static String SUBMIT_DEADRADIO         = "http://submit.backend.example/diradio/submitdead.php" ;

    public static String EDIT_PROFILE_URL = "https://backend.example/diradio/drlogin/editprov3.php" ;
    public static String UPLOAD_URL = "https://backend.example/diradio/upload/upload.php" ;


    public static String imsi = "";
    public static String sid = "";

    public static String deviceId = "";
    public static String loginSocial = "0";
    public static boolean tryFbLogin = false;
    public static boolean tryTwLogin = false;
    public static boolean updateUser = false;

    /**
     * GCMMessageHandler.loadSetting overwrites SLEEP_TIME and NOTIFON from preferences, and a
     * false NOTIFON makes onMessageReceived drop incoming pushes.
     */
    public static int SLEEP_TIME = 0;

    public static boolean updateDefLocation = false;
    public static boolean trySignUp = false;
    public static boolean favUpdate = false;
    public static boolean clickResult = false;

    public static Station radioPlaying = null;
    public static Station currentStation = null;

    public static boolean NOTIFON = true;

    public static String currentCountry= "";

    /**
     * Starts as the time, in milliseconds, at which the class is first loaded.
     */
    public static long lastShowRating = System.currentTimeMillis();
    public static boolean isAlreadyRate = false;

    public static String gcmRegId = "";
    public static boolean trySubmitRating = false;
    public static boolean tryUpdatePlaylist = false;
    public static boolean rateBeforeClose = false;
}
