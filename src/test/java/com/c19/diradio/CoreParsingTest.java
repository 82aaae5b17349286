/*
 * Sends Core's requests to the backend and checks how the replies become Station and User objects,
 * including replies that lack a key. Reply stores whichever callback fires into one volatile
 * field, which the test thread polls through Host.until. setUp starts the backend and gives
 * MainActivity a fresh log and Volley queue before each test.
 */
package com.c19.diradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.android.volley.toolbox.Volley;
import com.c19.diradio.serialize.Station;
import com.c19.diradio.serialize.User;
import com.c19.util.BasicAsyncCallback;
import com.c19.util.MLog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Scanner;

/** Core's requests to the backend stand-in and its reading of the replies. */
@RunWith(RobolectricTestRunner.class)
public class CoreParsingTest {

    /** What one Core call handed back. */
    static class Reply extends BasicAsyncCallback {
        /**
         * volatile so the polling thread sees what the callback thread wrote; null means no answer
         * yet.
         */
        volatile Object[] result;

        @Override
        public void onComplete(Object[] resp, Object state) {
            result = resp;
        }

        @Override
        public void onComplete(String[] resp, Object state) {
            result = resp;
        }

        @Override
        public void onException(Exception e, Object state) {
            // The exception is wrapped in a one-element array, so get() also returns on failure
            // and the caller finds the exception at index 0.
            result = new Object[]{e};
        }

        Object[] get() throws Exception {
            // Waits until any of the callbacks has run, for as long as Host.until allows.
            Host.until(() -> result != null);
            return result;
        }
    }

    static String get(String url) throws Exception {
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.backend();
        MainActivity.mlog = new MLog(null, false, null);
        MainActivity.requestQueue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
    }

    @Test
    public void stationWithItsCommentsRatingsAndTweets() throws Exception {
        Core core = Core.getInstance();
        Reply comment = new Reply(), rating = new Reply(), detail = new Reply();
        // The comment and the rating are posted and answered before the detail is fetched, so the
        // detail has to include them.
        core.addComment("1001", "1", "Great morning show", comment);
        core.addRating("1001", "2", "Clear sound", "4", rating);
        assertEquals("1", comment.get()[0]);
        assertEquals("1", rating.get()[0]);
        core.getDetailStation("1001", detail);
        Station st = (Station) detail.get()[0];
        assertEquals("Radio Kota Jakarta FM", st.getCaption());
        assertEquals(1, st.getComments());
        assertEquals("Tester: Great morning show", st.getUserComments()[0].getNickname() + ": " + st.getUserComments()[0].getMessage());
        assertEquals("Listener 4 Clear sound", st.getUserRatings()[0].getNickname() + " " + st.getUserRatings()[0].getStar() + " " + st.getUserRatings()[0].getMessage());
        // A single rating of 4 gives the station a rating of 4.
        assertEquals(4, st.getRating());
        assertEquals("Pagi Jakarta! Morning show starts now.", st.getTwTimelines()[0].getMsg());
    }

    @Test
    public void userAndRepliesMissingAKey() throws Exception {
        Reply user = new Reply();
        Core.getInstance().getUser("1", user);
        User u = (User) user.get()[0];
        assertEquals("Tester / Radio fan from Jakarta", u.getNickname() + " / " + u.getAbout_me());

        JSONObject reply = new JSONObject(get(Core.SERVER_URL + "getuserv2.php?sid=2"));
        // Without no_ads, getUser throws NullPointerException instead of returning a user.
        reply.getJSONArray("User").getJSONObject(0).remove("no_ads");
        try {
            Core.getInstance().getUser(reply.toString());
            fail("a user without no_ads was read");
        } catch (NullPointerException expected) {
        }
        JSONObject station = new JSONObject(get(Core.SERVER_URL + "detailstationv2.php?ids=1002")).getJSONArray("Stations").getJSONObject(0);
        station.remove("now_playing");
        // A station reply without now_playing is read as null.
        assertNull(Core.getInstance().getStation("a", station));
    }
}
