/*
 * Tests recording and the recordings screen against a faked device: file writes small files into
 * the public music folder, MediaIndex answers MediaStore queries from that folder sorted by name,
 * and recordings starts the app and waits until three songs are cached and shown. Helpers read
 * rows from the recycler views, tap, select, act through the action bar and popups, and read
 * playlists back from RMSData as the next start would. BusyRecorder swaps in a recorder whose
 * start and stop throw, and endProcess resets static play state between tests.
 */
package com.c19.diradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.c19.diradio.serialize.FileMp3;
import com.c19.diradio.serialize.Playlist;
import com.c19.ui.parallax.ViewPagerTab2RecyclerViewFragment;
import com.c19.util.CacheEngine;
import com.c19.util.FileRMSConstanta;
import com.c19.util.RMSData;
import com.nbsp.materialfp.FilePickerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Recording a station, and the recordings screen: its list, player, visualizer and playlists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class RecordingsTest {

    /** The device's media index: the files of the music folder, as MediaStore lists them. */
    public static class MediaIndex extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the projection the app asks for; each row fills name, artist and path
            // in that order, so the projection must have three columns in that order.
            MatrixCursor c = new MatrixCursor(projection);
            File[] files = music().listFiles();
            // listFiles gives no defined order; sorting yields Alpha, Bravo, Charlie, which the
            // loop and playlist tests rely on.
            Arrays.sort(files);
            for (File f : files) c.addRow(new Object[]{f.getName(), "Tester", f.getPath()});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static File music() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    static String path(String name) {
        return new File(music(), name).getPath();
    }

    static File file(File dir, String name) throws Exception {
        // Lets the first file create the folder; the false return when it already exists is
        // ignored.
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            // Every file gets the same four bytes, so files differ only by name.
            o.write(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC4});
        }
        return f;
    }

    /** Starts the app on a device with three songs and opens Recordings from the drawer. */
    static MainActivity recordings() throws Exception {
        for (String n : new String[]{"Alpha.mp3", "Bravo.mp3", "Charlie.mp3"}) file(music(), n);
        // Registered before the app starts, since the wait below needs its three songs in
        // CacheEngine.mp3s.
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        MainActivity main = Host.startApp();
        Host.until(() -> CacheEngine.mp3s.size() == 3);
        Host.drawer(main, "Recordings");
        // rows stays empty until the tab's view exists, so this waits rather than fails.
        Host.until(() -> names(FragmentReclist.mp3Tab).size() == 3);
        return main;
    }

    static List<View> rows(ViewPagerTab2RecyclerViewFragment f) {
        List<View> out = new ArrayList<>();
        // A missing tab or view gives an empty list instead of an error, which lets the waits poll
        // before the screen is built.
        if (f == null || f.getView() == null) return out;
        RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.scroll);
        // Only rows currently laid out are read; the 1400dp-tall screen from the class config
        // gives room for every row in these tests.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    /** The first line of each row. */
    static List<String> names(ViewPagerTab2RecyclerViewFragment f) {
        List<String> out = new ArrayList<>();
        for (View r : rows(f)) out.add(((TextView) r.findViewById(R.id.stationCaption)).getText().toString());
        return out;
    }

    static View row(ViewPagerTab2RecyclerViewFragment f, String text) {
        for (View r : rows(f)) if (Host.texts(r).contains(text)) return r;
        // The failure lists the captions seen, showing what was there instead.
        throw new AssertionError("no row " + text + " in " + names(f));
    }

    /** Taps v and lets the player prepare the file, as the device does in a moment. */
    static void play(View v) throws Exception {
        v.performClick();
        Host.settle();
        // Advancing the main looper 20 ms lets the player's prepare callback run after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static String shown(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Long-presses the first song and ticks the songs named, as selection mode allows. */
    static void select(String... songs) throws Exception {
        // Selection mode is entered through the first row's long press; each named song is then
        // ticked through its dipilih view, found by the text in its row.
        View first = rows(FragmentReclist.mp3Tab).get(0);
        first.performLongClick();
        Host.settle();
        for (String s : songs) row(FragmentReclist.mp3Tab, s).findViewById(R.id.dipilih).performClick();
    }

    /** Taps an item of the selection's action bar. */
    static void action(MainActivity main, int id) throws Exception {
        // Action bar items sit in the window's decor view, not the fragment, so the lookup starts
        // there.
        View item = main.getWindow().getDecorView().findViewById(id);
        item.performClick();
        Host.settle();
    }

    static View popup() {
        // The name field, the create button and the list of existing playlists all come from the
        // latest popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Makes a playlist of the songs through the selection's "add to playlist". */
    static void makePlaylist(MainActivity main, String name, String... songs) throws Exception {
        select(songs);
        action(main, R.id.addtopl);
        ((TextView) popup().findViewById(R.id.plName)).setText(name);
        // With a taken name the popup stays open with its list of existing playlists, which the
        // duplicate-name case then uses.
        popup().findViewById(R.id.newpl).performClick();
        Host.settle();
    }

    static void yes() throws Exception {
        // Confirms the latest alert dialog, as the delete prompts need.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    /** The playlists as stored, what the next start loads. */
    @SuppressWarnings("unchecked")
    static List<Playlist> stored() {
        // Reads RMSData directly, past CacheEngine, so assertions see what was persisted.
        return (List<Playlist>) new RMSData(RuntimeEnvironment.getApplication()).loadData(FileRMSConstanta.filePlaylist);
    }

    static Playlist stored(String name) {
        // Null when no stored playlist has the name, which proves a deletion.
        for (Playlist p : stored()) if (p.getNama().equals(name)) return p;
        return null;
    }

    static List<String> songs(Playlist p) {
        List<String> out = new ArrayList<>();
        for (FileMp3 f : p.getMp3List()) out.add(f.getSongTitle());
        return out;
    }

    /** The device's recorder while another app holds the microphone: start fails, and so does stop. */
    @Implements(MediaRecorder.class)
    public static class BusyRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            // Start throws as soon as recording is asked for, so the app must handle the failure
            // and release the recorder.
            throw new IllegalStateException("microphone busy");
        }

        @Implementation
        protected void stop() {
            throw new IllegalStateException("not started");
        }
    }

    /** The app's process ends with each test: its play state with it. */
    @After
    public void endProcess() {
        // These fields are static and would carry into the next test; they are reset as a new
        // process would have them.
        FragmentLive.boolMusicPlaying = false;
        // Stops the recording fragment only when one was created.
        if (MainActivity.mFragmentRec != null) MainActivity.mFragmentRec.stopFromOutside();
        FragmentReclist.dahjalan = false;
        FragmentReclist.isLoop = false;
        FragmentReclist.isShuffle = false;
    }

    @Test
    public void recordButtonRecordsIntoPickedFileUntilStopped() throws Exception {
        // Made beforehand so the picker lists it and the recorder's output path can be compared to
        // it.
        File target = file(Environment.getExternalStorageDirectory(), "myshow.mp3");
        MainActivity main = Host.startApp();
        Host.login("tester@example.com", "secret1");
        View root = PlaybackTest.openStation(main, CacheEngine.stationList.get(4).getCaption());
        PlaybackTest.floatingPlay();
        View rec = root.findViewById(R.id.startRecord);
        assertTrue(rec.isShown());

        rec.performClick();
        // Peeked, not taken, so Host.next can still open the picker, and this same intent later
        // carries its result back.
        Intent pick = shadowOf(main).peekNextStartedActivity();
        FilePickerActivity picker = Host.next(main, FilePickerActivity.class);
        ListView files = picker.getListView();
        int pos = -1;
        // Finds the picker row named myshow.mp3; if none matches, pos stays -1.
        for (int i = 0; i < files.getCount(); i++) if ("myshow.mp3".equals(files.getItemAtPosition(i))) pos = i;
        files.performItemClick(null, pos, pos);
        // Hands the picker's result code and intent to MainActivity as the result of the peeked
        // request.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Host.settle();
        ShadowMediaRecorder recorder = shadowOf(FragmentLive.myAudioRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(target.getPath(), recorder.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());

        // A second tap on the same button stops recording and releases the recorder.
        rec.performClick();
        Host.settle();
        assertNull(FragmentLive.myAudioRecorder);
        assertFalse(FragmentLive.isRecording);
        assertEquals("File Rekaman Audio Tersimpan dengan sukses", Host.alert());
    }

    @Test
    @Config(shadows = BusyRecorder.class)
    public void recordingThatCannotStartIsReleasedAndReported() throws Exception {
        MainActivity main = Host.startApp();
        View root = PlaybackTest.openStation(main, CacheEngine.stationList.get(4).getCaption());
        // Setting outputFile skips the picker, so the tap goes straight to starting the recorder.
        FragmentLive.outputFile = Environment.getExternalStorageDirectory().getPath(); // the folder picked
        root.findViewById(R.id.startRecord).performClick();
        Host.settle();
        assertNull(FragmentLive.myAudioRecorder);
        assertFalse(FragmentLive.isRecording);
        assertEquals("Error recording ", Host.alert());
    }

    @Test
    public void tappedRecordingPlaysWithItsVisualizer() throws Exception {
        MainActivity main = recordings();
        play(row(FragmentReclist.mp3Tab, "Bravo.mp3"));
        assertTrue(FragmentReclist.mediaPlayer.isPlaying());
        assertEquals(path("Bravo.mp3"), shown(main, R.id.now_playing_text));
        assertEquals("Now Playing mp3", shown(main, R.id.playmode));

        View vis = main.findViewById(R.id.myvisualizerview);
        // The visualizer view keeps its Visualizer in a private field, read by reflection.
        Visualizer v = ReflectionHelpers.getField(vis, "mVisualizer");
        assertTrue(v.getEnabled());
        shadowOf(vis).clearWasInvalidated();
        // Clearing the flag first shows the redraw comes from this captured waveform.
        shadowOf(v).triggerDataCapture();
        Host.settle();
        assertTrue(shadowOf(vis).wasInvalidated());

        main.findViewById(R.id.pause).performClick();
        assertFalse(FragmentReclist.mediaPlayer.isPlaying());
    }

    @Test
    public void nextAfterLastRecordingWithLoopOnPlaysFirst() throws Exception {
        MainActivity main = recordings();
        play(row(FragmentReclist.mp3Tab, "Charlie.mp3"));
        // With loop on, next from Charlie, the last of three sorted songs, wraps to index 0,
        // Alpha.
        main.findViewById(R.id.loop).performClick();
        play(main.findViewById(R.id.next));
        assertEquals(path("Alpha.mp3"), shown(main, R.id.now_playing_text));
        assertTrue(FragmentReclist.mediaPlayer.isPlaying());
    }

    /** With no songs on the device, next and previous play nothing, in loop and in shuffle mode. */
    @Test
    public void nextAndPreviousWithNoRecordingsDoNothing() throws Exception {
        MainActivity main = Host.startApp();
        Host.drawer(main, "Recordings");
        // Flags are set directly so both loop and shuffle paths of next and prev run on an empty
        // list.
        FragmentReclist.isLoop = true;
        main.findViewById(R.id.next).performClick();
        FragmentReclist.isShuffle = true;
        main.findViewById(R.id.next).performClick();
        main.findViewById(R.id.prev).performClick();
        // No player was ever created, so nothing played.
        assertNull(FragmentReclist.mediaPlayer);
    }

    @Test
    public void selectedRecordingsAreDeleted() throws Exception {
        MainActivity main = recordings();
        select("Alpha.mp3", "Charlie.mp3");
        action(main, R.id.deletemp3);
        // Both the rows and the files go; Bravo alone stays.
        yes();
        assertEquals(Arrays.asList("Bravo.mp3"), names(FragmentReclist.mp3Tab));
        assertFalse(new File(path("Alpha.mp3")).exists());
        assertFalse(new File(path("Charlie.mp3")).exists());
        assertTrue(new File(path("Bravo.mp3")).exists());
    }

    @Test
    public void playlistIsMadeFromSelectionFilledAndPlayed() throws Exception {
        MainActivity main = recordings();
        makePlaylist(main, "Evening", "Alpha.mp3", "Charlie.mp3");
        assertEquals("Playlist save successfull", ShadowToast.getTextOfLatestToast());

        // Reusing "Evening" is refused; choosing it from the popup's existing list then appends
        // Bravo after Alpha and Charlie.
        makePlaylist(main, "Evening", "Bravo.mp3");
        assertEquals("Name exists, try again !", ShadowToast.getTextOfLatestToast());
        ListView existing = (ListView) popup().findViewById(R.id.list_view);
        existing.performItemClick(null, 0, 0);
        Host.settle();
        assertEquals("Playlist save successfull", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Alpha.mp3", "Charlie.mp3", "Bravo.mp3"), songs(stored("Evening")));

        // Page 1 of the pager is the playlists tab.
        FragmentReclist.mPager.setCurrentItem(1);
        Host.settle();
        assertTrue(Host.texts(row(FragmentReclist.playlistTab, "Evening")).contains("3 files"));
        play(row(FragmentReclist.playlistTab, "Evening"));
        assertEquals("Now Playing Playlist Evening", shown(main, R.id.playmode));
        // A playlist plays from its first song, Alpha.
        assertEquals(path("Alpha.mp3"), shown(main, R.id.now_playing_text));
    }

    @Test
    public void playlistIsEditedInItsEditorAndDeleted() throws Exception {
        MainActivity main = recordings();
        makePlaylist(main, "Morning", "Alpha.mp3", "Bravo.mp3", "Charlie.mp3");
        makePlaylist(main, "Night", "Bravo.mp3");
        FragmentReclist.mPager.setCurrentItem(1);
        Host.settle();

        row(FragmentReclist.playlistTab, "Morning").findViewById(R.id.editpl).performClick();
        Mp3PopupActivity editor = Host.next(main, Mp3PopupActivity.class);
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.recycler_view);
        // Moving the first song down gives Bravo, Alpha, Charlie; deleting the third drops
        // Charlie, leaving two.
        list.getChildAt(0).findViewById(R.id.downBtn).performClick();
        Host.settle();
        list.getChildAt(2).findViewById(R.id.delBtn).performClick();
        Host.settle();
        assertEquals(2, list.getChildCount());
        editor.findViewById(R.id.save).performClick();
        // Going back to main refreshes the playlist rows from the saved edit.
        Host.back(main);
        assertTrue(Host.texts(row(FragmentReclist.playlistTab, "Morning")).contains("2 files"));
        assertEquals(Arrays.asList("Bravo.mp3", "Alpha.mp3"), songs(stored("Morning")));

        row(FragmentReclist.playlistTab, "Night").findViewById(R.id.delpl).performClick();
        yes();
        assertFalse(names(FragmentReclist.playlistTab).contains("Night"));
        // A further playlist change from the songs tab must neither bring Night back nor undo
        // Morning's edit.
        FragmentReclist.mPager.setCurrentItem(0);
        Host.settle();
        makePlaylist(main, "Later", "Charlie.mp3");
        List<String> shownNames = names(FragmentReclist.playlistTab);
        assertTrue(shownNames.contains("Later") && shownNames.contains("Morning") && !shownNames.contains("Night"));
        assertNull(stored("Night"));
        assertEquals(Arrays.asList("Bravo.mp3", "Alpha.mp3"), songs(stored("Morning")));
    }

    /** The editor saves a copy of the playlist: the copy must stay through the next change. */
    @Test
    public void editedPlaylistStaysThroughTheNextPlaylistChange() throws Exception {
        // A fresh RMSData and empty caches leave only the three calls below to shape what is
        // stored.
        MainActivity.mRMS = new RMSData(RuntimeEnvironment.getApplication());
        CacheEngine.playlists.clear();
        CacheEngine.playlistHash.clear();
        CacheEngine.addPlaylist(new Playlist(1, "Drive"));
        // Renaming id 1 replaces it rather than adding one; adding Gym then makes two stored, with
        // "Drive home" keeping id 1.
        CacheEngine.updatePlaylist(new Playlist(1, "Drive home"));
        CacheEngine.addPlaylist(new Playlist(2, "Gym"));
        assertEquals(2, stored().size());
        assertEquals(1, stored("Drive home").getId());
    }
}
