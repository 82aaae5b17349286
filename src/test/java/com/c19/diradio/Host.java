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
        com.c19.diradio.serialize.Theme.TEMPLATES_URL = base + "templates/";
        // The device's media player would play any stream: give every source a minute of audio.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        services.clear();
        return base;
    }

    /**
     * Starts the app as the launcher does, against the backend stand-in: SplashActivity, then
     * MainActivity once the splash goes on, with its popular list loaded.
     */
    public static MainActivity startApp() throws Exception {
        backend();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = next(splash, MainActivity.class);
        until(() -> !com.c19.util.CacheEngine.stationList.isEmpty());
        return main;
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
        // Stops first: the app restarts a service with stopService then startService.
        Intent stopped;
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> sc = services.remove(stopped.getComponent().getClassName());
            if (sc != null) sc.destroy();
        }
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

    /** What the app has written to its own log (MLog's file) so far. */
    public static String log() throws Exception {
        java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "diradiolog.txt");
        return f.exists() ? new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    /** The backend stand-in's data file, to change for backendWith. */
    public static org.json.JSONObject data() throws Exception {
        return new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
                new java.io.File(BackendServer.DEFAULT_DATA_FILE).toPath()), "UTF-8"));
    }

    /** Starts another backend stand-in on the given data and points the app at it from now on. */
    public static String backendWith(org.json.JSONObject data) throws Exception {
        java.io.File f = java.io.File.createTempFile("backend-data", ".json");
        f.deleteOnExit();
        java.nio.file.Files.write(f.toPath(), data.toString().getBytes("UTF-8"));
        server = BackendServer.start(0, f.getPath());
        return backend();
    }

    /** Whether the app's service of this class is running (started and not stopped). */
    public static boolean running(Class<? extends Service> service) {
        return services.containsKey(service.getName());
    }

    /** Taps what shows the text: the nearest view around it that takes taps (a row, a button). */
    public static void tap(View root, String text) throws Exception {
        View v = find(root, root, text);
        if (v == null) throw new AssertionError("nothing to tap shows \"" + text + "\" in " + texts(root));
        v.performClick();
        settle();
    }

    private static View find(View root, View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            for (View c = v; c != null; c = c == root ? null : (View) c.getParent()) {
                if (c.hasOnClickListeners()) return c;
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(root, ((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Opens the entry of MainActivity's drawer that has this title. */
    public static void drawer(MainActivity main, String title) throws Exception {
        android.widget.ExpandableListView l = (android.widget.ExpandableListView) main.findViewById(R.id.drawer_list);
        l.expandGroup(1);
        for (int i = 0; i < l.getCount(); i++) {
            Object item = l.getItemAtPosition(i);
            if (item instanceof com.c19.diradio.libui.adapter.NavigationLiveoItemAdapter
                    && title.equals(((com.c19.diradio.libui.adapter.NavigationLiveoItemAdapter) item).title)) {
                l.performItemClick(null, i, 0);
                settle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** Pulls a list down to refresh it: what the swipe hands to the list's refresh listener. */
    public static void pull(android.support.v4.widget.SwipeRefreshLayout s) throws Exception {
        java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
    }

    /** Logs in as the profile screen does: the user of the backend's login reply becomes CacheEngine.mUser. */
    public static void login(String email, String pass) throws Exception {
        final String[] reply = new String[1];
        Core.getInstance().login(email, pass, "sid" + System.nanoTime(), new com.c19.util.BasicAsyncCallback() {
            @Override
            public void onComplete(String[] resp, Object state) {
                reply[0] = resp[0];
            }
        });
        until(() -> reply[0] != null);
        com.c19.util.CacheEngine.mUser = Core.getInstance().getUser(reply[0])[0];
    }

    /** The message of the alert dialog on screen, "" when none shows. */
    public static String alert() {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /** The notifications the backend stand-in has queued for the app's push calls. */
    public static List<org.json.JSONObject> pushes() {
        return server.pushes();
    }

    /** Brings main to the front again once the screen it opened has finished, as the system does. */
    public static void back(MainActivity main) throws Exception {
        android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(main);
        in.callActivityOnResume(main);
        settle();
    }

    /** The text of the drawer row whose title starts so, with the count the row shows. */
    public static String drawerRow(MainActivity main, String title) {
        android.widget.ExpandableListView l = (android.widget.ExpandableListView) main.findViewById(R.id.drawer_list);
        android.widget.ExpandableListAdapter a = l.getExpandableListAdapter();
        for (int c = 0; c < a.getChildrenCount(0); c++) {
            String t = ((TextView) a.getChildView(0, c, false, null, l)).getText().toString();
            if (t.startsWith(title)) return t;
        }
        throw new AssertionError("no drawer item " + title);
    }
}
