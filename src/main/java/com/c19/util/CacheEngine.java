/*
 * Holds the app's shared state in static fields and moves it to and from storage. That state
 * covers the station, favourite, playlist, song and theme lists, plus the user, profiling and
 * saved parameters. Whole objects go through MainActivity.mRMS under the names in
 * FileRMSConstanta, while small flags and timestamps are stored as text in the "DIRRadioPref"
 * shared preferences through savePref and loadPref. initAll is the startup path: it creates the
 * singleton and cache directory, loads each stored piece in turn and starts a background scan of
 * the device's music. getInstance, loadPref and getAllSongs read mContext directly, so it has to
 * be set first; savePref and saveTimerTask fall back to MainActivity.mThis or
 * SplashActivity.mThis.
 */
package com.c19.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.c19.diradio.FbActivity;
import com.c19.diradio.GlobalParameter;
import com.c19.diradio.MainActivity;
import com.c19.diradio.SettingsActivity;
import com.c19.diradio.SplashActivity;
import com.c19.diradio.TwitterActivity;
import com.c19.diradio.serialize.AdConfig;
import com.c19.diradio.serialize.FBku;
import com.c19.diradio.serialize.FileMp3;
import com.c19.diradio.serialize.Kota;
import com.c19.diradio.serialize.Location;
import com.c19.diradio.serialize.Playlist;
import com.c19.diradio.serialize.Propinsi;
import com.c19.diradio.serialize.Station;
import com.c19.diradio.serialize.TWku;
import com.c19.diradio.serialize.Theme;
import com.c19.diradio.serialize.User;
import com.c19.diradio.serialize.UserProfiling;
import com.loopj.android.image.WebImageCache;

import io.branch.indexing.BranchUniversalObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class CacheEngine {
	/**
	 * Context for preferences, the content resolver and the cache path; savePref and saveTimerTask
	 * fill it from MainActivity.mThis or SplashActivity.mThis when it is null.
	 */
	public static Context mContext = null;
	private static final String className = "[DIRadio] "
			+ CacheEngine.class.getName();
	public static CacheEngine mCacheEngine = null;
	public static Bitmap[] bmp;
	public static int[] rotateCount;
	public static int[][] size;
	public static int frameIndex = 0;
	public static int mNews = 0;
	/**
	 * Starts as an empty SavedParameters so saveParameters works before any load; loadParameters
	 * replaces it when a stored copy exists.
	 */
	public static SavedParameters mParameters = new SavedParameters();
	public static User mUser = null;
	public static Theme mTheme = null;
	public static UserProfiling mProfiling = null;
	public static Bitmap bmpProduct = null;
	public static int imageMyCount = 12;
	public static List<Station> stationSelected = new ArrayList<Station>();
	public static List<Station> stationList = new ArrayList<Station>();
	public static List<Station> searchList = new ArrayList<Station>();
	public static List<Propinsi> propinsiList = new ArrayList<Propinsi>();
	public static List<Location> locationList = new ArrayList<Location>();
	public static List<Kota> kotaList = new ArrayList<Kota>();
	public static List<Location> countryList = new ArrayList<Location>();
	public static List<Station> stationPropinsiList = new ArrayList<Station>();
	public static List<FileMp3> mp3s = new ArrayList<FileMp3>();
	public static List<FileMp3> mp3Selecteds = new ArrayList<FileMp3>();
	public static List<Playlist> playlists = new ArrayList<Playlist>();
	public static ArrayList<Theme> themes = new ArrayList<Theme>();
	/**
	 * Keyed by the playlist id as a string, so id 5 is stored under "5". addPlaylist,
	 * updatePlaylist and removePlaylist change this map first, then rebuild playlists from its
	 * values.
	 */
	public static Hashtable<String, Playlist> playlistHash = new Hashtable<String, Playlist>();
	/**
	 * favoriteStationHash, keyed by station id, is what addFav and removeFav change; this list is
	 * rebuilt from its values each time, so its order follows the Hashtable's enumeration, not the
	 * order stations were added.
	 */
	public static List<Station> favoriteStationList = new ArrayList<Station>();
	public static Hashtable<String, Station> favoriteStationHash = new Hashtable<String, Station>();
	public static boolean[] isResize;
	public static LocationManager locationManager;
	public static LocationListener locationListener;
	/**
	 * Set on the first getInstance call; deleteImages removes it.
	 */
	public static File cacheDir = null;

	/**
	 * Keys in "DIRRadioPref": keyRatePeriode holds the last rating prompt time in milliseconds as
	 * text, and keyRateDone holds "true" once saveRateDone has run.
	 */
	public static String keyDefLoc = "def_loc";
	public static String keyRatePeriode = "rateperiode";
	public static String keyRateDone = "ratedone";

	/**
	 * In-memory copy of the last timer heartbeat, used by isTimerTaskRunning when no context is
	 * available to read preferences.
	 */
	public static long lastTimeTask = System.currentTimeMillis();

	/**
	 * Creates the singleton lazily and, on that first call only, picks the cache directory. It
	 * uses "diradio" on external storage when that is mounted, otherwise "diradio" under the app's
	 * internal cache directory. Any exception here is caught and ignored, so cacheDir can stay
	 * null.
	 */
	public static CacheEngine getInstance() {
		if (mCacheEngine == null) {
			mCacheEngine = new CacheEngine();
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					cacheDir = new File(
							Environment.getExternalStorageDirectory(),
							"diradio");
				} else {
					String pathf = mContext.getApplicationContext()
							.getCacheDir().getAbsolutePath();
					cacheDir = new File(pathf + "/diradio");
				}

				if (!cacheDir.exists())
					cacheDir.mkdirs();
			} catch (Exception e) {
			}
		}
		return mCacheEngine;
	}

	/**
	 * Replaces each stationList entry whose id equals st's id at the same index, so list order is
	 * kept. Entries with a null id are skipped, and when nothing matches, st is not added.
	 */
	public static void updateStation(Station st) {
		for (int i = 0; i < stationList.size(); i++) {
			if (stationList.get(i).getId() != null) {
				if (stationList.get(i).getId().equals(st.getId())) {
					stationList.remove(i);
					stationList.add(i, st);
					MainActivity.mlog.i(className, "UPDATE " + st.getId() + " "
							+ st.getCaption() + " " + st.getNow_playing());
				}
			}

		}
	}

	public static void saveDeepLink(BranchUniversalObject branch) {
		MainActivity.mRMS.saveData(branch, FileRMSConstanta.fileDL);
	}

	/**
	 * Returns null when loading or the cast throws.
	 */
	public static BranchUniversalObject loadDeepLink() {
		BranchUniversalObject st = null;
		try {
			MainActivity.mlog.i(className, "DEEP LINK RMS " + MainActivity.mRMS);
			st = (BranchUniversalObject) MainActivity.mRMS
					.loadData(FileRMSConstanta.fileDL);
		} catch (Exception e) {
			e.printStackTrace();
			st = null;
		}
		return st;
	}

	/**
	 * Stations with a null id are ignored. Adding an id that is already present replaces the
	 * stored station instead of duplicating it; the list is then rebuilt and written to storage.
	 */
	public static void addFav(Station st) {
		if (st.getId() != null) {
			favoriteStationHash.put(st.getId(), st);
			favoriteStationList.clear();
			Enumeration<Station> enumst = favoriteStationHash.elements();
			while (enumst.hasMoreElements()) {
				Station sta = enumst.nextElement();
				favoriteStationList.add(sta);
			}

			saveFavStations();
		}
	}

	/**
	 * Same rebuild-and-save pattern as addFav, keyed by the id's string form, so a playlist with
	 * an existing id replaces the old one.
	 */
	public static void addPlaylist(Playlist st) {
		playlistHash.put("" + st.getId(), st);
		playlists.clear();
		Enumeration<Playlist> enumst = playlistHash.elements();
		while (enumst.hasMoreElements()) {
			Playlist sta = enumst.nextElement();
			playlists.add(sta);
		}

		savePlaylists();
	}

	/**
	 * Rebuilds playlistHash from the stored list, and a missing file leaves both empty. If
	 * loadData or the cast throws, both keep their previous contents.
	 */
	public static void loadPlaylist() {

		try {
			List<Playlist> loaded = (List<Playlist>) MainActivity.mRMS
					.loadData(FileRMSConstanta.filePlaylist);
			// Refilled in place: the playlist tab's adapter holds this list.
			playlists.clear();
			if (loaded != null) playlists.addAll(loaded);
			if (playlists != null) {
				playlistHash.clear();
				for (int i = 0; i < playlists.size(); i++) {
					Playlist st = playlists.get(i);
					playlistHash.put("" + st.getId(), st);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * An unknown id removes nothing, but the list is still rebuilt and saved.
	 */
	public static void removePlaylist(Playlist st) {

		playlistHash.remove("" + st.getId());
		playlists.clear();
		Enumeration<Playlist> enumst = playlistHash.elements();
		while (enumst.hasMoreElements()) {
			Playlist sta = enumst.nextElement();
			playlists.add(sta);
		}
		savePlaylists();
	}

	/**
	 * Runs getAllSongs on a new thread so the media query stays off the caller's thread; mp3s is
	 * cleared and refilled from that thread, so readers can see it partly filled.
	 */
	public static void refreshSong() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				getAllSongs();
			}
		});
		t.start();
	}

	/**
	 * Refills mp3s with display name, artist and file path for external audio, sorted by title
	 * with localized collation. The cursor indexes 0, 1 and 2 follow the projection order, so the
	 * two must change together. A null cursor leaves mp3s as it was, exceptions are swallowed and
	 * the cursor is closed in finally.
	 */
	public static void getAllSongs() {

		// Keeps only rows whose IS_MUSIC column is non-zero.
		String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
		String[] projection = new String[] { android.provider.MediaStore.Audio.Media.DISPLAY_NAME,
				android.provider.MediaStore.Audio.Media.ARTIST,
				android.provider.MediaStore.Audio.Media.DATA,
				};

		Cursor cursor = null;
		try {

			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

			String sortOrder = android.provider.MediaStore.Audio.Media.TITLE
					+ " COLLATE LOCALIZED ASC";

			cursor = mContext.getContentResolver().query(uri, projection,
					selection, null, sortOrder);

			if (cursor != null) {

				mp3s.clear();

				// On an empty result the cursor ends up after the last row, so the loop does not
				// run and mp3s stays empty.
				cursor.moveToFirst();

				// Loop through the cursor
				while (cursor.isAfterLast() == false) {
					FileMp3 details = new FileMp3();

					details.setSongTitle(cursor.getString(0));
					details.setSongArtist(cursor.getString(1));
					details.setSongData(cursor.getString(2));
 
					mp3s.add(details);

					
					cursor.moveToNext();

				}

			}
		} catch (Exception e) { 
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Stores st under its id string, rebuilds playlists from the map and saves. Because of the
	 * put, st is already the map's value for that key before the loop's own id check.
	 */
	public static void updatePlaylist(Playlist st) {
		playlistHash.put("" + st.getId(), st);
		playlists.clear();
		Enumeration<Playlist> enumst = playlistHash.elements();
		while (enumst.hasMoreElements()) {
			Playlist sta = enumst.nextElement();
			if (sta.getId() == st.getId())
				playlists.add(st);
			else
				playlists.add(sta);
		}
		savePlaylists();
	}

	/**
	 * True only for a non-null id present in favoriteStationHash.
	 */
	public static boolean isFav(Station st) {
		if (st.getId() != null) {
			if (favoriteStationHash.get(st.getId()) != null)
				return true;
		}

		return false;
	}

	/**
	 * Null ids are ignored; otherwise the station is dropped from the map, the list is rebuilt and
	 * saved.
	 */
	public static void removeFav(Station st) {
		if (st.getId() != null) {
			favoriteStationHash.remove(st.getId());
			favoriteStationList.clear();
			Enumeration<Station> enumst = favoriteStationHash.elements();
			while (enumst.hasMoreElements()) {
				Station sta = enumst.nextElement();
				favoriteStationList.add(sta);
			}

			saveFavStations();

		}
	}

	/**
	 * Nothing is written when myTwitter is null, so any earlier file stays.
	 */
	public static void saveTwku() {

		if (TwitterActivity.myTwitter != null)
			MainActivity.mRMS.saveData(TwitterActivity.myTwitter,
					FileRMSConstanta.fileTw);
	}

	/**
	 * On failure myTwitter keeps its previous value; loadFbku behaves the same for myFB.
	 */
	public static void loadTw() {
		try {
			TwitterActivity.myTwitter = (TWku) MainActivity.mRMS
					.loadData(FileRMSConstanta.fileTw);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void saveFbku() {

		if (FbActivity.myFB != null)
			MainActivity.mRMS.saveData(FbActivity.myFB, FileRMSConstanta.fileFb);
	}

	public static void loadFbku() {
		try {
			FbActivity.myFB = (FBku) MainActivity.mRMS
					.loadData(FileRMSConstanta.fileFb);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only the current station is stored; nothing is written when it is null.
	 */
	public static void saveStations() {
		if (GlobalParameter.currentStation != null)
			MainActivity.mRMS.saveData(GlobalParameter.currentStation,
					FileRMSConstanta.fileCurrentStation);
	}

	public static void saveFavStations() {
		MainActivity.mRMS.saveData(favoriteStationList,
				FileRMSConstanta.fileFavStation);
	}

	public static void savePlaylists() {

		MainActivity.mRMS.saveData(playlists, FileRMSConstanta.filePlaylist);

	}

	public static void saveKota() {

		MainActivity.mRMS.saveData(kotaList, FileRMSConstanta.fileKota);

	}

	/**
	 * A missing file yields an empty list rather than null; if loading throws, kotaList keeps its
	 * previous value.
	 */
	public static void loadKota() {
		try {
			CacheEngine.kotaList = (List<Kota>) MainActivity.mRMS
					.loadData(FileRMSConstanta.fileKota);
			if (CacheEngine.kotaList == null) CacheEngine.kotaList = new ArrayList<Kota>();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveAdConfig() {
		MainActivity.mRMS.saveData(MainActivity.adcfg,
				FileRMSConstanta.fileAdConfig);

	}

	/**
	 * Copies the stored ad settings into MainActivity's fields. Refresh is turned into text and
	 * parsed as a long, so non-numeric text throws. That exception is caught after FBNative is set
	 * but before periodeAdsRefresh, CTR and Trick change.
	 */
	public static void loadAdConfig() {
		try {
			MainActivity.adcfg = (AdConfig) MainActivity.mRMS
					.loadData(FileRMSConstanta.fileAdConfig);
			if (MainActivity.adcfg != null) {

				MainActivity.FBNative = MainActivity.adcfg.getFBNative();
				MainActivity.periodeAdsRefresh = Long
						.parseLong(""
								+ MainActivity.adcfg.getRefresh());
				MainActivity.CTR = MainActivity.adcfg.getCTR();
				MainActivity.Trick = MainActivity.adcfg.getTrick();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces favoriteStationList with the stored list, or an empty one if none exists. It then
	 * rebuilds the map from it, skipping stations with a null id.
	 */
	public static void loadFavStations() {
		try {
			favoriteStationList = (List<Station>) MainActivity.mRMS
					.loadData(FileRMSConstanta.fileFavStation);
			if (favoriteStationList == null) favoriteStationList = new ArrayList<Station>();
			if (favoriteStationList != null) {
				favoriteStationHash.clear();
				for (int i = 0; i < favoriteStationList.size(); i++) {
					Station st = favoriteStationList.get(i);
					if (st.getId() != null)
						favoriteStationHash.put(st.getId(), st);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void loadStations() {
		try {
			GlobalParameter.currentStation = (Station) MainActivity.mRMS
					.loadData(FileRMSConstanta.fileCurrentStation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies loginSocial and sid from GlobalParameter into mParameters before writing, so the
	 * stored copy matches the current values.
	 */
	public static void saveParameters() {

		mParameters.setLoginSocial(GlobalParameter.loginSocial);
		mParameters.setSid(GlobalParameter.sid);

		MainActivity.mRMS.saveData(mParameters,
				FileRMSConstanta.fileSavedParameters);

	}

	/**
	 * loadParameters runs before loadUser, so when a user is stored and loads, the user's
	 * loginSocial overrides the one from the parameters.
	 */
	public static void initAll() {
		getInstance();
		loadParameters();
		loadPref();
		loadAdConfig();
		if (MainActivity.adcfg != null) {
			MainActivity.CTR = MainActivity.adcfg.getCTR();
		}

		// The song scan runs in the background while the remaining loads continue on this thread.
		refreshSong();
		loadTrick();
		loadUser();
		loadTw();
		loadFbku();
		loadProfiling();
		loadKota();
		loadFavStations();
		loadPlaylist();
		loadCurrentTheme();
		loadThemes();
	}

	public static void saveThemes() {

		MainActivity.mRMS.saveData(themes, FileRMSConstanta.fileThemes);

	}

	public static void loadThemes() {
		try {
			themes = (ArrayList<Theme>) MainActivity.mRMS
					.loadData(FileRMSConstanta.fileThemes);
			if (themes == null) {
				themes = new ArrayList<Theme>();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads "DIRRadioPref" into static fields of GlobalParameter and MainActivity. Timestamps
	 * default to now, and the other values default to "0", "banner", "top" or "false". Numbers are
	 * stored as text and parsed outside any try, so a malformed value throws out of this method.
	 * It also creates MainActivity.mlog when missing.
	 */
	public static void loadPref() {
		if (MainActivity.mlog == null)
			MainActivity.mlog = new MLog(null, MLog.enableLog, "diradio.txt");
		SharedPreferences settingsfile = mContext.getSharedPreferences(
				"DIRRadioPref", Context.MODE_PRIVATE);

		GlobalParameter.lastShowRating = Long.parseLong(settingsfile
				.getString(CacheEngine.keyRatePeriode,
						System.currentTimeMillis() + ""));
		GlobalParameter.isAlreadyRate = settingsfile.getString(
				CacheEngine.keyRateDone, "false").equals("true");

		MainActivity.lastCheckVer = Long.parseLong(settingsfile.getString(
				"LastCheckVer", System.currentTimeMillis() + ""));
		MainActivity.lastShowRating = Long.parseLong(settingsfile.getString(
				"LastShowRating", System.currentTimeMillis() + ""));
		MainActivity.mlog.i(className,
				"RATING lastShowRating " + MainActivity.lastShowRating);
		// Writing both timestamps back turns the first run's default of now into a stored value,
		// so later runs measure from that first start.
		savePref("LastCheckVer", MainActivity.lastCheckVer + "");
		savePref("LastShowRating", MainActivity.lastShowRating + "");

		MainActivity.showRating = Integer.parseInt(settingsfile.getString(
				"ShowRating", "0"));
		MainActivity.menuNoAds = Integer.parseInt(settingsfile.getString(
				"MenuNoAds", "0"));
		MainActivity.mlog.i(className, "MENUNOADS CACHE "
				+ MainActivity.menuNoAds);
		MainActivity.jenisBanner = settingsfile.getString("bannertype",
				"banner");
		MainActivity.positionBanner = settingsfile.getString("Position", "top");
		MainActivity.shakeBanner = settingsfile.getString("Shake", "false")
				.equals("true");
		// Sleep time and the notification switch come from the default shared preferences used by
		// SettingsActivity, not "DIRRadioPref"; sleep time is stored as text.
		SettingsActivity.sharedPref = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		GlobalParameter.SLEEP_TIME = Integer
				.parseInt(SettingsActivity.sharedPref.getString(
						SettingsActivity.KEY_PREF_SLEEP_TIME, "0"));
		MainActivity.mlog.i(className, "SLEEP TIME " + GlobalParameter.SLEEP_TIME);

		GlobalParameter.NOTIFON = SettingsActivity.sharedPref.getBoolean(
				SettingsActivity.KEY_NOTIF, true);
		MainActivity.mlog.i(className, "JENIS BANNER "+MainActivity.jenisBanner);

	}

	/**
	 * Plain string lookup in "DIRRadioPref" with the given context; callers parse the result.
	 */
	public static String loadPref(String key, String defaultValue, Context ctx) {
		SharedPreferences settingsfile = ctx.getSharedPreferences(
				"DIRRadioPref", Context.MODE_PRIVATE);

		return settingsfile.getString(key, defaultValue);

	}

	public static void savePlaying(boolean playing) {
		savePref("isPlaying", playing + "");

	}

	/**
	 * A missing key gives false, and so does an exception such as a null mContext.
	 */
	public static boolean isPlaying() {

		boolean isplaying = false;
		try {
			isplaying = Boolean.parseBoolean(loadPref("isPlaying", "false",
					mContext));
		} catch (Exception e) {
		}
		return isplaying;
	}

	public static void saveTrick() {
		savePref("lastTrick", System.currentTimeMillis() + "");

	}

	/**
	 * Returns the stored "lastTrick" time, or now when none exists, and writes it back so the
	 * first call fixes that time. Unparsable text or a missing context falls back to now without
	 * saving.
	 */
	public static long loadTrick() {

		long trick;
		try {
			trick = Long.parseLong(loadPref("lastTrick",
					System.currentTimeMillis() + "", mContext));
			savePref("lastTrick", trick + "");
		} catch (Exception e) {
			trick = System.currentTimeMillis();
		}
		return trick;
	}

	public static void saveNotifService(boolean play) {
		savePref("isRunning", play + "");
	}

	public static boolean isServiceRunning() {

		boolean running = false;
		try {
			running = Boolean.parseBoolean(loadPref("isRunning", "false",
					mContext));
		} catch (Exception e) {
		}
		return running;
	}

	/**
	 * Records the heartbeat in memory and, when some context is found, under "timerLastPlay".
	 * commit writes synchronously.
	 */
	public static void saveTimerTask(long lastPlay) {
		lastTimeTask = lastPlay;

		if (mContext == null)
			mContext = MainActivity.mThis;

		if (mContext == null)
			mContext = SplashActivity.mThis;

		if (mContext != null) {
			SharedPreferences settingsfile = mContext.getSharedPreferences(
					"DIRRadioPref", Context.MODE_PRIVATE);
			SharedPreferences.Editor myeditor = settingsfile.edit();
			myeditor.putString("timerLastPlay", lastPlay + "");

			myeditor.commit();
		} else
			lastTimeTask = lastPlay;
	}

	/**
	 * Counts the timer as running when the last heartbeat is at most 40000 ms old. A heartbeat at
	 * 100000 checked at 135000 gives 35000, so true; checked at 141000 it gives 41000, so false.
	 * With a context but no stored value the default is now, giving true.
	 */
	public static boolean isTimerTaskRunning() {
		boolean running = false;

		try {
			long lastPlay = lastTimeTask;
			if (mContext != null)
				lastPlay = Long.parseLong(loadPref("timerLastPlay",
						System.currentTimeMillis() + "", mContext));

			if ((System.currentTimeMillis() - lastPlay) <= 40000L)
				running = true;

		} catch (Exception e) {
		}

		return running;
	}

	/**
	 * Handles a Branch deep link. If its "~id" equals the last one seen and that was under 7000 ms
	 * ago, MainActivity is shut down. Otherwise the id and time are saved and, for mode "0", a
	 * Station is built from the metadata, made current and its details requested.
	 */
	public static void saveMedia(BranchUniversalObject media) {
		HashMap<String, String> referringParams = media.getMetadata();
		String mode = referringParams.get("mode");
		String ids = referringParams.get("ids");

		MainActivity.mlog.i(className, "DEEPLINK MASUK mode " + mode);

		String identityId = referringParams.get("~id");
		long LastIdentityId = Long.parseLong(loadPref("LastIdentityId", ""
				+ System.currentTimeMillis(), mContext));
		String oldid = loadPref("IdentityId", "0", mContext);

		// On a first run oldid defaults to "0", so this branch is taken only when the incoming id
		// is "0".
		if (oldid.equals(identityId)
				&& (System.currentTimeMillis() - LastIdentityId) < 7000) {
			if (MainActivity.mThis != null)
				MainActivity.mThis.shutdown();
		} else {
			savePref("IdentityId", identityId);
			savePref("LastIdentityId", System.currentTimeMillis() + "");
			if (mode != null && mode.equals("0")) {

				String caption = referringParams.get("caption");
				String genre = referringParams.get("genre");
				String url = referringParams.get("url");
				String city = referringParams.get("city");
				String now_playing = referringParams.get("now_playing");
				String image_url = referringParams.get("image_url");
				String type = referringParams.get("type");

				// The metadata values are passed in this order: ids, type, caption, url, city,
				// genre, image_url, now_playing.
				Station st = new Station(ids, type, caption, url, city, genre,
						image_url, now_playing);
				GlobalParameter.currentStation = st;
				MainActivity.mlog.i(className, "DEEPLINK MASUK mau get detail kajian ");
				if (MainActivity.mThis != null)
					MainActivity.mThis.getDetailStation();
			}
		}
	}

	/**
	 * Finds a context from MainActivity or SplashActivity when mContext is null and keeps it in
	 * mContext. If none is found the value is dropped without error. commit blocks until the write
	 * finishes.
	 */
	public static void savePref(String key, String value) {

		if (mContext == null)
			mContext = MainActivity.mThis;

		if (mContext == null)
			mContext = SplashActivity.mThis;

		if (mContext != null) {
			SharedPreferences settingsfile = mContext.getSharedPreferences(
					"DIRRadioPref", Context.MODE_PRIVATE);
			SharedPreferences.Editor myeditor = settingsfile.edit();
			myeditor.putString(key, value);
			myeditor.commit();
		}

	}

	public static void saveDefaultLocation(String defloc) {

		savePref(keyDefLoc, defloc);
	}

	public static void saveLastShowRating() {
		savePref(keyRatePeriode, System.currentTimeMillis() + "");
	}

	public static void saveRateDone() {
		savePref(keyRateDone, "true");
	}

	/**
	 * When a stored copy exists it replaces mParameters, and its loginSocial and sid are pushed
	 * into GlobalParameter. The check after the try makes sure mParameters is non-null when this
	 * returns.
	 */
	public static void loadParameters() {
		try {
			if (MainActivity.mRMS
					.loadData(FileRMSConstanta.fileSavedParameters) != null) {
				mParameters = (SavedParameters) MainActivity.mRMS
						.loadData(FileRMSConstanta.fileSavedParameters);
				GlobalParameter.loginSocial = mParameters.getLoginSocial();
				GlobalParameter.sid = mParameters.getSid();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mParameters == null) {
			mParameters = new SavedParameters();
		}
		MainActivity.mlog.i(className, "mParameters =" + mParameters);
	}

	/**
	 * A missing file gives null, so getLoginSocial throws. The catch then keeps mUser null and
	 * leaves GlobalParameter.loginSocial as loadParameters set it.
	 */
	public static void loadUser() {
		try {
			mUser = (User) MainActivity.mRMS.loadData(FileRMSConstanta.fileUser);
			GlobalParameter.loginSocial = mUser.getLoginSocial();
			MainActivity.mlog.i(className, "LOAD USER "
					+ GlobalParameter.loginSocial + " ");
		} catch (Exception e) {
			e.printStackTrace();
			mUser = null;
		}
		if (mUser == null) {
			mUser = null;
		}
		MainActivity.mlog.i(className, "mUser =" + mUser);
	}

	/**
	 * Any failure leaves mProfiling null.
	 */
	public static void loadProfiling() {
		try {
			mProfiling = (UserProfiling) MainActivity.mRMS
					.loadData(FileRMSConstanta.fileProfiling);
		} catch (Exception e) {
			e.printStackTrace();
			mProfiling = null;
		}
		if (mProfiling == null) {
			mProfiling = null;
		}
		MainActivity.mlog.i(className, "mProfiling =" + mProfiling);
	}

	/**
	 * Clears the FileCache areas named "user" and "userbig".
	 */
	public static void clearImageCached(Context ctx) {
		FileCache fc = new FileCache(ctx, "user");
		fc.clear();
		fc = new FileCache(ctx, "userbig");
		fc.clear();
	}

	/**
	 * With a user and a non-empty gcmRegId it registers that id, and with no user it unregisters
	 * it. It then writes mUser, which may be null. gcmRegId must be non-null since equals is
	 * called on it. When enaAds() is false it also sends 98 to updateHandler.
	 */
	public static void saveUser() {
		if (mUser != null) {
			mUser.setLoginSocial(GlobalParameter.loginSocial);
			if (mUser != null && !GlobalParameter.gcmRegId.equals("")) {

				if (MainActivity.mThis != null)
					MainActivity.mThis.regGCM(GlobalParameter.gcmRegId);
			}
		} else {
			if (!GlobalParameter.gcmRegId.equals("")) {
				if (MainActivity.mThis != null)
					MainActivity.mThis.unregGCM(GlobalParameter.gcmRegId);
			}

		}

		if (!MainActivity.enaAds() && MainActivity.mThis != null)
			MainActivity.mThis.updateHandler(98);

		MainActivity.mlog.i(className, "Save User");

		MainActivity.mRMS.saveData(mUser, FileRMSConstanta.fileUser);
	}

	public static void saveCurrentTheme(Theme theme) {
		mTheme = theme;

		MainActivity.mRMS.saveData(mTheme, FileRMSConstanta.fileTheme);
	}

	/**
	 * Any failure leaves mTheme null.
	 */
	public static void loadCurrentTheme() {
		try {
			mTheme = (Theme) MainActivity.mRMS
					.loadData(FileRMSConstanta.fileTheme);
		} catch (Exception e) {
			e.printStackTrace();
			mTheme = null;
		}

		MainActivity.mlog.i(className, "mTheme =" + mTheme);
	}

	public static void saveProfiling() {

		MainActivity.mlog.i(className, "Save Profiling");

		MainActivity.mRMS.saveData(mProfiling, FileRMSConstanta.fileProfiling);
	}

	/**
	 * Deletes the app's internal cache directory, the directory itself included; errors are
	 * ignored.
	 */
	public static void trimCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Depth-first delete: it removes the children first and stops at the first failure, then
	 * deletes dir. It returns whether everything was removed, and a plain file goes straight to
	 * delete.
	 */
	public static boolean deleteDir(File dir) {
		MainActivity.mlog.i(className, "Delete " + dir.getAbsolutePath());
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Instance method reached through getInstance(); removes cacheDir and clears WebImageCache.
	 */
	public void deleteImages() {

		if (cacheDir != null)
			deleteDir(cacheDir);

		WebImageCache.clear();
	}
}
