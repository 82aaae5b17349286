/*
 * Drives push delivery end to end under Robolectric: push starts GCMMessageHandler with a sender
 * and a JSON body, settles, then reads back every notification the shadow NotificationManager
 * holds as "title: text" strings. Notifications pile up across pushes within a test, so later
 * checks use contains and a count rather than equality. The second test follows the registration
 * token through start, log-in, a token refresh and log-out by waiting on backend responses in
 * Host's log.
 */
package com.c19.diradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.c19.util.CacheEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Delivers a push message as the platform does: the service started with its data. */
    static List<String> push(String from, String message) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The sender goes in "from" as a topic path or a plain id, and the JSON in "message";
        // Host.settle runs pending work before the notifications are read back.
        app.startService(new Intent(app, GCMMessageHandler.class).putExtra("from", from).putExtra("message", message));
        Host.settle();
        List<String> texts = new ArrayList<>();
        // The list holds all notifications posted so far, not only this push's.
        for (Notification n : notifications()) texts.add(text(n));
        return texts;
    }

    static List<Notification> notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static String text(Notification n) {
        // Joins the title and text extras with ": "; a missing extra shows as "null" through
        // string concatenation.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    static String json(String aid, String msg) {
        // Only AID and Msg vary while RCode, Title and Body stay fixed; values are pasted in
        // unescaped, so a quote in either would break the JSON.
        return "{\"AID\":\"" + aid + "\",\"Msg\":\"" + msg + "\",\"RCode\":7,\"Title\":\"DIRadio news\",\"Body\":\"Full story\"}";
    }

    @Test
    public void messageMakesNotificationThatOpensMainWithIt() throws Exception {
        Host.startApp();
        // AID 92 with "news|New stations added" shows only the part after '|' as text, with Title
        // as the notification title.
        assertEquals(Arrays.asList("DIRadio news: New stations added"), push("/topics/diradionews", json("92", "news|New stations added")));

        // Rules: 95 shows Body, others the whole Msg, direct messages too, and 92-94 without '|'
        // as well; bad JSON is dropped.
        assertTrue(push("12345", json("95", "a|b")).contains("DIRadio news: Full story"));
        assertTrue(push("/topics/diradionews", json("1", "plain|text")).contains("DIRadio news: plain|text"));
        assertTrue(push("/topics/diradionews", json("93", "no separator")).contains("DIRadio news: no separator"));
        // A body with only AID adds nothing: the count stays at the four earlier pushes, one
        // notification each.
        assertEquals(4, push("/topics/diradionews", "{\"AID\":\"1\"}").size());

        // Tapping one opens MainActivity with its message, which shows it as the notification did.
        for (Notification n : notifications()) {
            // Only the AID 1 notification ends in "plain|text", so just its content intent fires.
            if (text(n).endsWith("plain|text")) n.contentIntent.send();
        }
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Building MainActivity with the captured intent replays the launch the tap caused.
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertTrue(AppTest.dialogs().contains("DIRadio news: plain|text"));
    }

    @Test
    public void tokenRegisteredWithBackendAndDroppedOnLogOut() throws Exception {
        MainActivity main = Host.startApp();
        // Waits for the first registration response, logged at start before anyone logs in.
        Host.until(() -> Host.log().contains("response regGCM2 =1"));
        assertFalse(GlobalParameter.gcmRegId.isEmpty());

        AccountTest.logIn(main, "tester@example.com", "secret1");
        Host.until(() -> Host.log().contains("response regGCM =1"));
        // A refreshed token is registered again.
        final int registered = Host.log().split("response regGCM =1", -1).length;
        // The count above is occurrences plus one, as split with limit -1 keeps trailing empties:
        // one success gives 2, so the wait below needs more than 2; starting the listener service
        // makes the app register again.
        main.startService(new Intent(main, MyInstanceIDListenerService.class));
        Host.until(() -> Host.log().split("response regGCM =1", -1).length > registered);

        // Opens the profile's floating menu; its second sub-item logs out.
        FragmentProfile.fabIconNew.performClick();
        FragmentProfile.rightLowerMenu.getSubActionItems().get(1).view.performClick();
        Host.until(() -> Host.log().contains("response unregGCM =1"));
        // The cached user is cleared once unregistration has answered.
        assertTrue(CacheEngine.mUser == null);
    }
}
