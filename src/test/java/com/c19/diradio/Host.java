package com.c19.diradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.c19.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The host's part that Android plays for the app under Robolectric: the backend stand-in on this
 * machine with the app's URL fields pointed at it, media info for every stream, running the
 * services and activities that the app starts, and waiting on the main looper.
 */
public class Host {

    private static BackendServer server;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Starts the backend stand-in once and points the app's URL fields at it. */
    public static String backend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        String base = server.baseUrl();
        Core.SERVER_URL = base;
        Core.POSTSERVER_URL = base;
        Core.GEOIP_URL = base.replaceAll("diradio/$", "json");
        GlobalParameter.REGISTER_BY_EMAIL_URL = base + "drlogin/signupv3.php";
        GlobalParameter.SUBMIT_RATING = base + "submitrating.php";
        GlobalParameter.SUBMIT_RADIO = base + "submitradio.php";
        GlobalParameter.SUBMIT_DEADRADIO = base + "submitdead.php";
        GlobalParameter.EDIT_PROFILE_URL = base + "drlogin/editprov3.php";
        GlobalParameter.UPLOAD_URL = base + "upload/upload.php";
        // The device's media player would play any stream: give every source a minute of audio.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        services.clear();
        return base;
    }

    /** Runs the main looper, the started services and the network replies until done() holds. */
    public static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            pump();
            if (done.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Idles for a short while, for what has no visible end. */
    public static void settle() throws Exception {
        for (int i = 0; i < 12; i++) {
            pump();
            Thread.sleep(25);
        }
    }

    private static void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String cls = started.getComponent().getClassName();
            ServiceController<? extends Service> sc = services.get(cls);
            if (sc == null) {
                sc = Robolectric.buildService(serviceClass(cls), started).create();
                services.put(cls, sc);
            }
            sc.withIntent(started).startCommand(0, 1);
        }
        Intent stopped;
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> sc = services.remove(stopped.getComponent().getClassName());
            if (sc != null) sc.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that from asked for, as the system would, and brings it to the front. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null) throw new AssertionError("no activity was started");
        ComponentName c = i.getComponent();
        if (!c.getClassName().equals(expected.getName())) throw new AssertionError("started " + c.getClassName());
        return Robolectric.buildActivity(expected, i).setup().get();
    }

    /** The texts a screen shows, in view order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
