/*
 * Stores favourites, playlists and the logged-in user through RMSData and reads them back as a new
 * start would. setUp wires the statics CacheEngine needs, namely the log, RMSData and context, to
 * the test application. reload builds a fresh RMSData, resets the in-memory copies and calls the
 * three load methods, so every assertion after it sees only what was saved.
 */
package com.c19.diradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.c19.diradio.serialize.Station;
import com.c19.diradio.serialize.User;
import com.c19.util.CacheEngine;
import com.c19.util.MLog;
import com.c19.util.RMSData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What CacheEngine keeps through RMSData between starts. */
@RunWith(RobolectricTestRunner.class)
public class CacheEngineTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity.mlog = new MLog(null, false, null);
        MainActivity.mRMS = new RMSData(app);
        CacheEngine.mContext = app;
    }

    /** What a new start reads back. */
    static void reload() {
        // A new RMSData over the same application reads what earlier saves wrote.
        MainActivity.mRMS = new RMSData(RuntimeEnvironment.getApplication());
        CacheEngine.favoriteStationList = null;
        CacheEngine.favoriteStationHash.clear();
        // A dummy playlist is added so that an empty result proves loadPlaylist replaced the list
        // rather than kept it.
        CacheEngine.playlists.add(new com.c19.diradio.serialize.Playlist());
        CacheEngine.mUser = null;
        CacheEngine.loadFavStations();
        CacheEngine.loadPlaylist();
        CacheEngine.loadUser();
    }

    @Test
    public void firstRunGivesEmptyListsAndNoUser() {
        reload();
        // With nothing saved, the favourites come back as an empty list, not null.
        assertTrue(CacheEngine.favoriteStationList.isEmpty());
        assertTrue(CacheEngine.playlists.isEmpty());
        assertNull(CacheEngine.mUser);
    }

    @Test
    public void favouritesAndUserAreKeptAcrossStarts() {
        Station a = new Station("1001", "mp3", "Radio Kota Jakarta FM", "u1", "Jakarta", "Pop", "", "");
        Station b = new Station("1002", "aac", "Suara Senja FM", "u2", "Jakarta", "Jazz", "", "");
        CacheEngine.addFav(a);
        CacheEngine.addFav(b);
        // Adding b a second time keeps one copy, and removing a leaves only b.
        CacheEngine.addFav(b);
        CacheEngine.removeFav(a);
        GlobalParameter.loginSocial = "1";
        CacheEngine.mUser = new User("1", "Tester", "", "Radio fan");
        CacheEngine.saveUser();

        // loginSocial is switched to 0 before the reload, so reading "1" afterwards shows it was
        // saved with the user.
        GlobalParameter.loginSocial = "0";
        reload();
        assertEquals(1, CacheEngine.favoriteStationList.size());
        assertEquals("Suara Senja FM", CacheEngine.favoriteStationList.get(0).getCaption());
        assertTrue(CacheEngine.isFav(b));
        assertFalse(CacheEngine.isFav(a));
        assertEquals("Tester", CacheEngine.mUser.getNickname());
        assertEquals("1", GlobalParameter.loginSocial);

        CacheEngine.mUser = null;
        // Saving a null user clears the stored one, so the next load finds none.
        CacheEngine.saveUser();
        reload();
        assertNull(CacheEngine.mUser);
    }
}
