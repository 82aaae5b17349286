/*
 * Drives the account screens the way a user would: login on the Profile screen, sign-up, and the
 * forgotten password, each through its input checks and then a backend round trip. Helpers open a
 * drawer entry through Host, find the resumed Profile fragment, type into fields, and answer the
 * gallery picker. The picker is answered by mapping bytes to a content URI in the shadow resolver
 * and delivering a result to the activity. Requests finish asynchronously, so tests wait with
 * Host.until on static state such as CacheEngine.mUser or on the texts shown. Failure paths are
 * reached by pointing static server addresses at a place that gives no answer.
 */
package com.c19.diradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.c19.util.CacheEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Logging in and out, signing up, the forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Calls the backend stand-in directly, to set up what other users did. */
    static String call(String path) throws Exception {
        // The \A delimiter matches only at the start of input, so next() returns the whole reply
        // as one string; an empty body makes next() throw NoSuchElementException.
        try (java.util.Scanner s = new java.util.Scanner(new java.net.URL(Core.SERVER_URL + path).openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** Logs in from the Profile screen, as a user types and taps. */
    static void logIn(final MainActivity main, String email, String pass) throws Exception {
        Host.drawer(main, "Profile");
        // Host.drawer must leave the Profile fragment resumed; otherwise profile() returns a bare
        // View, whose lookups give null, and the casts below fail on it.
        View v = profile();
        ((EditText) v.findViewById(R.id.edID)).setText(email);
        ((EditText) v.findViewById(R.id.edPass)).setText(pass);
        v.findViewById(R.id.btLogin).performClick();
        // Login is asynchronous, so the wait ends only when a user is cached and the current
        // Profile view holds userNickname2. profile() is called again on each poll so that a
        // recreated fragment view is picked up.
        Host.until(() -> CacheEngine.mUser != null && profile().findViewById(R.id.userNickname2) != null);
    }

    /** The Profile screen that shows now. */
    static View profile() {
        FragmentProfile f = MainActivity.mFragmentProfile;
        // Falls back to a fresh empty View rather than null, so callers polling with findViewById
        // get null during fragment swaps instead of a NullPointerException.
        return f != null && f.isResumed() && f.getView() != null ? f.getView() : new View(MainActivity.mThis);
    }

    /** Answers the picture chooser that a screen opened with a picture from the gallery. */
    static void pickPicture(android.app.Activity a) throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A blank 64x64 ARGB bitmap encoded as PNG gives bytes that decode to a real image; PNG is
        // lossless, so the quality argument has no effect.
        android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        pick(a, png.toByteArray());
    }

    /** Answers the picture chooser with the gallery item that holds these bytes. */
    static void pick(android.app.Activity a, byte[] item) throws Exception {
        android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/7");
        // When the screen opens the returned URI through its resolver, it reads exactly these
        // bytes.
        org.robolectric.Shadows.shadowOf(a.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(item));
        // This is the chooser intent the screen started for a result. It is null if none was
        // started, so the screen must have opened the chooser first, as the avatar tap and item 1
        // do in the sign-up test.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult();
        // Hands RESULT_OK with the URI as data back to the activity's onActivityResult, under the
        // request code that intent was started with.
        org.robolectric.Shadows.shadowOf(a).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new android.content.Intent().setData(uri));
    }

    static List<String> screen(MainActivity main) {
        // Each call reads the decor view again, so the list reflects what the main window holds at
        // that moment.
        return Host.texts(main.getWindow().getDecorView());
    }

    @Test
    public void logInWithItsChecksThenLogOut() throws Exception {
        final MainActivity main = Host.startApp();
        final List<String> urls = new java.util.ArrayList<>();
        // The listener is added before any click so that the login request is caught; it records
        // the URLs of all finished requests, not only login ones.
        MainActivity.requestQueue.addRequestFinishedListener(r -> urls.add(r.getUrl()));
        Host.drawer(main, "Profile");
        View v = profile();
        EditText id = (EditText) v.findViewById(R.id.edID), pass = (EditText) v.findViewById(R.id.edPass);
        View login = v.findViewById(R.id.btLogin);
        login.performClick();
        // Client-side checks answer at once with a toast, so no wait is needed. Answers from the
        // server come back later as alert dialogs and are awaited with Host.until.
        assertEquals("Email address is not valid", ShadowToast.getTextOfLatestToast());
        id.setText("tester@example.com");
        login.performClick();
        assertEquals("Password can not empty", ShadowToast.getTextOfLatestToast());
        pass.setText("wrong");
        login.performClick();
        Host.until(() -> Host.alert().equals("Password not match"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        id.setText("nobody@example.com");
        login.performClick();
        Host.until(() -> Host.alert().equals("Login failed"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Spaces around the address must not stop the login, so the screen has to trim the email
        // before it checks or sends it.
        id.setText(" tester@example.com ");
        pass.setText("secret1");
        login.performClick();
        Host.until(() -> screen(main).contains("Tester"));
        // The logged-in layout shows the user's about-me text and zero follow counts taken from
        // the backend data.
        assertTrue(screen(main).toString(), screen(main).containsAll(java.util.Arrays.asList("Radio fan from Jakarta", "Following :0 Followers:0")));
        // The password went in the request bodies, in no address.
        assertTrue(urls.toString(), urls.toString().contains("loginv2.php") && !urls.toString().contains("secret1"));

        // Logout is the second sub-item of the floating action menu, which must be opened first.
        FragmentProfile.fabIconNew.performClick();
        FragmentProfile.rightLowerMenu.getSubActionItems().get(1).view.performClick();
        // Logged out means the Profile screen shows the login string again and the cached user is
        // cleared.
        Host.until(() -> screen(main).contains(main.getString(R.string.login)));
        assertNull(CacheEngine.mUser);
    }

    static void ok() throws Exception {
        // Host.settle runs what the click posted, so effects such as finishing the activity have
        // happened before the caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    /**
     * The field is looked up in the activity's own window; an id that is not there gives null and
     * a NullPointerException.
     */
    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void signUpWithItsChecksThenLoggedIn() throws Exception {
        final MainActivity main = Host.startApp();
        Host.drawer(main, "Profile");
        profile().findViewById(R.id.btSignUp).performClick();
        // This is the activity of the given class that the click started.
        SignUpScreen s = Host.next(main, SignUpScreen.class);
        View go = s.findViewById(R.id.btsignup);
        // A gallery item that does not decode leaves no avatar.
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        s.findViewById(R.id.imgAvatar).performClick();
        // The avatar tap opens a chooser dialog, and item 1 starts the gallery picker that pick
        // then answers.
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pick(s, "not a picture".getBytes("UTF-8"));
        go.performClick();
        // With the undecodable item the avatar is still unset, so the image check fails before any
        // text field is looked at.
        assertEquals("Please select image for your avatar, thanks", Host.alert());
        s.findViewById(R.id.imgAvatar).performClick();
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pickPicture(s);
        go.performClick();
        // Once an image is set, the checks move on to the nickname and then to the email.
        assertEquals("Please fill nickname field", Host.alert());
        type(s, R.id.ednickname, "Newcomer");
        type(s, R.id.edemail, "newcomer@example");
        go.performClick();
        // An address without a top-level domain is refused by the screen's own check, before any
        // request.
        assertEquals("Email is not valid", Host.alert());
        type(s, R.id.edemail, "tester@example.com");
        type(s, R.id.edemailconfirm, "tester@example.com");
        // Email and password are each typed twice to pass the confirmation checks.
        type(s, R.id.edpass, "pw3");
        type(s, R.id.edpassconfirm, "pw3");

        // With the backend out of reach the spinner goes once the wait times out.
        GlobalParameter.REGISTER_BY_EMAIL_URL = "http://127.0.0.1:1/signup";
        go.performClick();
        Host.settle();
        // After settle the request is still pending against an address that does not answer, so
        // the progress dialog stays up.
        assertTrue(SignUpScreen.progressDialog.isShowing());
        // Moves the main looper's clock 61 seconds ahead, past the screen's wait; this must end in
        // the timeout toast and a closed dialog.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertEquals("Connection time out", ShadowToast.getTextOfLatestToast());
        assertTrue(!SignUpScreen.progressDialog.isShowing());

        // Left and opened again, the screen shows its wait itself, not in the closed one.
        s.onBackPressed();
        // The Profile screen is current again before sign-up is opened a second time.
        Host.back(main);
        profile().findViewById(R.id.btSignUp).performClick();
        s = Host.next(main, SignUpScreen.class);
        go = s.findViewById(R.id.btsignup);
        s.findViewById(R.id.imgAvatar).performClick();
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pickPicture(s);
        type(s, R.id.ednickname, "Newcomer");
        for (int id : new int[] {R.id.edemail, R.id.edemailconfirm}) type(s, id, "tester@example.com");
        for (int id : new int[] {R.id.edpass, R.id.edpassconfirm}) type(s, id, "pw3");
        Host.backend();
        go.performClick();
        Host.settle();
        // progressDialog is static, so it must now be bound to the new screen. A dialog's context
        // wraps the activity, so its base context is compared.
        assertEquals(s, ((android.content.ContextWrapper) SignUpScreen.progressDialog.getContext()).getBaseContext());
        // The first address is refused as an existing user; changing only the email and sending
        // again must then succeed.
        Host.until(() -> Host.alert().equals("User already exist."));
        type(s, R.id.edemail, "newcomer@example.com");
        type(s, R.id.edemailconfirm, "newcomer@example.com");
        go.performClick();
        Host.until(() -> Host.alert().equals("Sign-up successful."));
        ok();
        // Confirming the success alert finishes the sign-up screen.
        assertTrue(s.isFinishing());
        Host.back(main);
        // Back on Profile, the new account is logged in and its nickname is shown.
        Host.until(() -> Host.texts(profile()).contains("Newcomer"));
    }

    @Test
    public void forgotPasswordWithItsChecks() throws Exception {
        MainActivity main = Host.startApp();
        Host.drawer(main, "Profile");
        profile().findViewById(R.id.forgotPass).performClick();
        ForgotPasswordScreen f = Host.next(main, ForgotPasswordScreen.class);
        View send = f.findViewById(R.id.btSend);
        type(f, R.id.edEmail, "tester@example");
        send.performClick();
        // Settle lets the work the click posted run before the toast is read.
        Host.settle();
        assertEquals("Email address is not valid", ShadowToast.getTextOfLatestToast());
        type(f, R.id.edEmail, "tester@example.com");
        send.performClick();
        Host.settle();
        // The format check comes before the confirmation match, so the still-empty confirm field
        // fails second.
        assertEquals("Confirm Email address is not match", Host.alert());
        type(f, R.id.edConfirmEmail, "tester@example.com");
        String server = Core.SERVER_URL;
        // SERVER_URL is static and shared, so it is put back right after the failure alert, before
        // the next requests.
        Core.SERVER_URL = "http://127.0.0.1:1/";
        send.performClick();
        Host.until(() -> Host.alert().equals("Please try again."));
        Core.SERVER_URL = server;
        type(f, R.id.edEmail, "nobody@example.com");
        type(f, R.id.edConfirmEmail, "nobody@example.com");
        send.performClick();
        // An unknown address gets a distinct answer from the backend; a known one gets the success
        // alert, and confirming it finishes the screen.
        Host.until(() -> Host.alert().equals("User does not exist."));
        type(f, R.id.edEmail, "tester@example.com");
        type(f, R.id.edConfirmEmail, "tester@example.com");
        send.performClick();
        Host.until(() -> Host.alert().equals("Password request successful. Please see your email inbox."));
        ok();
        assertTrue(f.isFinishing());
    }
}
