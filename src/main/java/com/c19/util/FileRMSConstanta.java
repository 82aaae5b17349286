/*
 * File names under which CacheEngine stores each persisted object through MainActivity.mRMS;
 * renaming one leaves data saved under the old name unread.
 */
package com.c19.util;

public class FileRMSConstanta {
	 /**
	  * The deep-link file uses a different extension from the rest.
	  */
	 public static final String fileDL = "deeplink.rcstor";
     public static final String fileUser = "user.drstor";
     public static final String filePlaylist = "playlist.drstor";
     public static final String fileProfiling = "profil.drstor";
     public static final String fileTheme = "theme.drstor";
     public static final String fileThemes = "themes.drstor";
     public static final String fileKota = "kota.drstor";
     public static final String fileAdConfig = "adconfig.drstor";
     public static final String fileSavedParameters = "parameters.drstor";
     public static final String fileCurrentStation = "stations.drstor";
     public static final String fileTw = "tw.drstor";
     public static final String fileFb = "fb.drstor";
     public static final String fileFavStation = "fav.drstor";
}
