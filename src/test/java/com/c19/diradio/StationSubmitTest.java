package com.c19.diradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.c19.util.CacheEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;

/** Submitting a new radio and a screenshot of the app's rating, each with the screen's checks. */
@RunWith(RobolectricTestRunner.class)
public class StationSubmitTest {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the screen's send button and returns the message it shows. */
    static String send(Activity a) throws Exception {
        a.findViewById(R.id.btsend).performClick();
        Host.settle();
        return Host.alert();
    }

    static boolean spinning() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return true;
        return false;
    }

    @Test
    public void submitANewRadioWithItsChecks() throws Exception {
        MainActivity main = Host.startApp();
        Host.until(() -> !CacheEngine.kotaList.isEmpty());
        Host.drawer(main, "Submit a radio");
        SubmitRadio form = Host.next(main, SubmitRadio.class);
        // The city box offers the stand-in's 7 cities after its "Pilih Kota" prompt.
        assertEquals(8, ((AutoCompleteTextView) form.findViewById(R.id.pilihkota)).getAdapter().getCount());
        assertEquals("Silakan di isi nama radio, terima kasih", send(form));
        type(form, R.id.ediradioname, "Radio Pelangi FM");
        assertEquals("Silakan di isi Website Radio, terima kasih", send(form));
        type(form, R.id.edwebsite, "http://pelangi.example");
        assertEquals("Silakan di isi URL Streaming radio, terima kasih", send(form));
        type(form, R.id.edurl, "http://pelangi.example/live");
        type(form, R.id.pilihkota, "Atlantis");
        assertEquals("Kota tidak ditemukan, pilih yang ada, terima kasih", send(form));
        type(form, R.id.pilihkota, "bandung");
        // Nobody is logged in: the submission has no sender and fails.
        form.findViewById(R.id.btsend).performClick();
        Host.until(() -> Host.alert().equals("Submit Radio Failed."));
        assertFalse(spinning());

        Host.login("tester@example.com", "secret1");
        form.findViewById(R.id.btsend).performClick();
        Host.until(() -> Host.alert().startsWith("Submit Radio successful."));
        Host.tap(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "OK");
        assertTrue(form.isFinishing());
    }

    @Test
    public void submitARatingScreenshotWithItsChecks() throws Exception {
        MainActivity main = Host.startApp();
        Host.drawer(main, "Rate the app");
        SubmitSS screen = Host.next(main, SubmitSS.class);
        screen.findViewById(R.id.imgSS).performClick();
        Host.settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A picked file that is no picture (Android decodes none from it) gives the screen none.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(File.createTempFile("note", ".txt"))));
        assertEquals("Please select image for your submit rating screen shot, thanks", send(screen));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        File shot = File.createTempFile("shot", ".png");
        try (FileOutputStream o = new FileOutputStream(shot)) {
            Bitmap.createBitmap(640, 1066, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        Host.settle();
        // Nobody is logged in: the upload fails at once, and the wait's spinner goes with it.
        screen.findViewById(R.id.btsend).performClick();
        Host.until(() -> Host.alert().equals("Submit Screenshot Failed."));
        assertFalse(SubmitSS.progressDialog.isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A server that takes the upload and never answers: the wait ends in a time-out, and its
        // spinner goes with it. Once the server goes, the upload fails.
        Host.login("listener@example.com", "secret2");
        String url = GlobalParameter.SUBMIT_RATING;
        try (ServerSocket mute = new ServerSocket(0)) {
            GlobalParameter.SUBMIT_RATING = "http://127.0.0.1:" + mute.getLocalPort() + "/";
            screen.findViewById(R.id.btsend).performClick();
            Host.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertEquals("Connection time out", ShadowToast.getTextOfLatestToast());
            assertFalse(SubmitSS.progressDialog.isShowing());
        }
        Host.until(() -> Host.alert().equals("Submit Screenshot Failed."));

        GlobalParameter.SUBMIT_RATING = url;
        screen.findViewById(R.id.btsend).performClick();
        Host.until(() -> Host.alert().equals("Submit Screenshot successful."));
        Host.tap(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "OK");
        assertTrue(screen.isFinishing());
    }
}
