/*
 * Lets the user pick an image, scales it to 320 by 533 pixels, previews it, and uploads it as a
 * multipart POST to GlobalParameter.SUBMIT_RATING with the cached user's id and nickname. Each
 * step after the Send tap reports an integer code: updateHandler posts it to m_handler, and update
 * runs the matching branch on the UI thread (0 checks connectivity and starts the upload, 3
 * success, 4 failure, 100 time-out). The upload runs on its own thread while a 60-second task on
 * taskHandler reports 100 unless a result cancels it first. The static mSubmitSS, set in onCreate,
 * is the instance those helpers dispatch through.
 */
package com.c19.diradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.c19.ui.parallax.BaseActivity;
import com.c19.util.CacheEngine;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class SubmitSS extends BaseActivity {
    private static final String className = "[DIRadio] "+SubmitSS.class.getName();

    /**
     * Set in onCreate; updateHandler and update route messages and UI work through this instance,
     * so no code may be sent before onCreate has run.
     */
    private static SubmitSS mSubmitSS;
    /**
     * Optional blocking dialog created by setProgressDialog; update dismisses it whenever any code
     * arrives.
     */
    private static ProgressDialog pd;
    /**
     * Read by the result dialog's OK and cancel handlers: only when true do they leave the screen
     * through onBackPressed.
     */
    private boolean success = false;
    /**
     * Progress shown by showProgress while the upload runs; both postSubmit and update dismiss it.
     */
    public static ProgressDialog progressDialog;
    /**
     * Guards the time-out task: it reports code 100 only while true, and codes 3 and 4 clear it so
     * a late timer stays silent.
     */
    private boolean isTimerOn = false;
    public static Typeface face;

    private EditText edPass,edEmail,edEmailConfirm,edNickname, edPassConfirm;
    private ImageView imgScreenshot;

    /**
     * The image that will be uploaded; confirmData refuses to submit while it is null.
     */
    private Bitmap screenshot = null;
    /**
     * Absolute path of the camera image file, located and rewritten in onActivityResult.
     */
    public static String filePath = null;
    private String country = null;
    public static String mEmail;
    public static String mPass;

    public static String params1;
    public static String params2;
    AlertDialog.Builder builder;

    protected Runnable timeoutTask;


    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there; each message's what field is the result code passed to update.
     */
    private final Handler m_handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            update(msg.what);
        }
    };

    protected Handler taskHandler = new Handler();

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * PICK_FROM_CAMERA and REQUEST_CAMERA share the value 1.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int SELECT_PICTURE = 0;
    private static final int PICK_FROM_FILE = 2;
    private static final int REQUEST_CAMERA = 1;

    private AlertDialog dialog;

    private Uri mImageCaptureUri;


    /**
     * Only builds the picker dialog into the builder field. onCreate calls it before wiring the
     * image tap that shows builder, so the builder exists on the first tap. The gallery choice
     * opens a chooser for an image pick whose result returns under SELECT_PICTURE.
     */
    private void selectImage() {

        final CharSequence[] items = { "Choose from Gallery", "Cancel" };

        builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"diradiotemp.jpg")));
                    startActivityForResult(intent, PICK_FROM_CAMERA);
                } else if (items[item].equals("Choose from Gallery")) {

                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_PICTURE);

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick leaves the current preview and screenshot unchanged.
        if (resultCode == RESULT_OK) {

            if (requestCode == PICK_FROM_CAMERA) {
                // Scans the external storage root for the fixed file name the capture intent
                // writes; filePath is set only when a match is found.
                File f = new File(Environment.getExternalStorageDirectory().toString());
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("diradiotemp.jpg")) {
                        f = temp;
                        filePath=f.getAbsolutePath();
                        break;
                    }
                }
                try {
                    Bitmap bitmap;
                    BitmapFactory.Options btmapOptions = new BitmapFactory.Options();

                    // Halving is applied at decode time, then the result is stretched to exactly
                    // 320 by 533 whatever the source aspect ratio; a 3000 by 4000 photo decodes at
                    // 1500 by 2000 before scaling.
                    btmapOptions.inSampleSize = 2;


                    bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(),
                            btmapOptions);

                    bitmap = Bitmap.createScaledBitmap(bitmap, 320, 533, true);
                    imgScreenshot.setImageBitmap(bitmap);

                    File file = new File(filePath);

                    // The scaled image overwrites the captured file at JPEG quality 85, so the
                    // file on disk matches the preview; any failure is only printed and screenshot
                    // keeps its previous value.
                    OutputStream fOut = new FileOutputStream(file);

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                    fOut.flush();
                    fOut.close();
                    screenshot = bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (requestCode == SELECT_PICTURE) {
                // Only the uri is checked: if getScaledBitmap returns null, the preview is cleared
                // and screenshot becomes null, so confirmData will ask for an image again.
                final Uri selectedImageUri = data.getData();
                if (null != selectedImageUri) {
                    final Bitmap datifoto = getScaledBitmap(selectedImageUri);
                    imgScreenshot.setImageBitmap(datifoto);
                    screenshot = datifoto;
                }
            }

        }
    }

    /**
     * This returns null when the uri cannot be opened, after showing a toast, or cannot be decoded.
     */
    private Bitmap getScaledBitmap(Uri uri) {
        Bitmap thumb = null;
        try{
            ContentResolver cr = this.getContentResolver();
            InputStream in = cr.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Sampling at 2 reads every second pixel in each direction, e.g. 1080 by 1920 decodes
            // to 540 by 960, before the stretch to 320 by 533.
            options.inSampleSize = 2;
            thumb = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (thumb != null) thumb = Bitmap.createScaledBitmap(thumb, 320, 533, true);
        }catch(FileNotFoundException e){
            Toast.makeText(SubmitSS.this, "File not found", Toast.LENGTH_SHORT).show();

        }catch(IOException e){
        }
        return thumb;
    }

    /**
     * Reads the MediaStore DATA column from the first row the query returns; it expects a non-null
     * cursor with at least one row, and the activity argument is not used.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        cursor.moveToFirst();
        final int column_index = cursor.getColumnIndex(projection[0]);
        final String imageFilePath = cursor.getString(column_index);
        cursor.close();
        return imageFilePath;
    }

    @Override
    public void onBackPressed()
    {
        // Set on every exit through back, including the OK or cancel of a successful result
        // dialog; the home button in onOptionsItemSelected finishes without setting it.
        GlobalParameter.trySubmitRating = true;
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.mlog.i(className, "onResume");
        MainActivity.mlog.i(className,"Active Activity = " + MainActivity.mThis.getLocalClassName());
    }

    /**
     * Always builds a fresh indeterminate dialog in the static field, replacing any earlier
     * reference, and shows it with the given text.
     */
    public void showProgress(String mess){
        progressDialog = null;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this,
                    R.style.TransparentProgressDialog);
        }

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(mess);
        progressDialog.show();
    }

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        // Portrait is locked before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The font is loaded through MainActivity.mThis, so that activity must already exist.
        face= Typeface.createFromAsset ( MainActivity.mThis.getAssets(), "fonts/patua.ttf" );
        setContentView(R.layout.submitss);
        mSubmitSS = this;
        MainActivity.mlog.i(className,"Active Activity =" + MainActivity.mThis.getLocalClassName());


        // Must run before the image listener below can fire, because the listener shows the
        // builder this call creates.
        selectImage();

        imgScreenshot = (ImageView) findViewById(R.id.imgSS);
        imgScreenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.show();
            }
        });


        final Button btSend = (Button) findViewById(R.id.btsend);
        btSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validation happens before any network work; see confirmData.
                confirmData();

            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**
     * Every item is reported as handled; only home acts, and it finishes without setting
     * trySubmitRating.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    private void postSubmit(Bitmap img) {
        // Stores a freshly generated session id globally on each attempt; the multipart sid field
        // below is filled from CacheEngine.mUser instead.
        GlobalParameter.sid = Core.getInstance().generateSessionId() + "sid" + GlobalParameter.deviceId;
        HttpClient httpClient;
        MainActivity.mlog.i(className,"Post screen shot to server");
        try {
            httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(GlobalParameter.SUBMIT_RATING);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The screenshot is re-encoded at full JPEG quality, whatever quality it was saved with.
            img.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] data = bos.toByteArray();
            ByteArrayBody bab = new ByteArrayBody(data, "photo.jpg");
            MultipartEntity reqEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);


            // CacheEngine.mUser must be set; a null user throws, and the catch below reports it as
            // code 4.
            reqEntity.addPart("sid", new StringBody(CacheEngine.mUser.getId()));
            reqEntity.addPart("nick", new StringBody(
                    CacheEngine.mUser.getNickname()));
            reqEntity.addPart("upload_field", bab);
            MainActivity.mlog.i(className, "MultipartEntity=" + reqEntity);
            postRequest.setEntity(reqEntity);

            // Blocking network call, which runs here because postSubmit is executed on the thread
            // started by startSubmit.
            HttpResponse
                    response = httpClient.execute(postRequest);

            // getting server response code
            int statusCode = response.getStatusLine().getStatusCode();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Only a 200 status with a body of exactly "1" (code 3) or "2" (code 4) sends a
            // result. Any other status or body sends nothing, so the 60-second timer later reports
            // code 100. Any exception sends code 4.
            if (statusCode == 200) {
                // Lines are joined without separators, so a body of "1" followed by a newline
                // still compares equal to "1".
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent(), "UTF-8"));

                String sResponse;
                StringBuilder s = new StringBuilder();
                while ((sResponse = reader.readLine()) != null) {
                    s = s.append(sResponse);
                }

                MainActivity.mlog.i(className,"response postSubmit = " + s);

                if(s.toString().equals("2")) {
                    MainActivity.mlog.i(className,"Submit Failed");
                    updateHandler(4);
                }else if(s.toString().equals("1")){
                    MainActivity.mlog.i(className,"Submit SUCCESS");
                    updateHandler(3);
                }
            }

        } catch (Exception e) {
            updateHandler(4);
        }
    }

    /**
     * The worker reads screenshot when it starts and reports back only through updateHandler.
     */
    private void startSubmit() {
        final Thread t = new Thread() {
            @Override
            public void run() {
                postSubmit(screenshot);
            }
        };
        t.start();
    }

    /**
     * Can be called from any thread; the message reaches handleMessage on the main thread, which
     * forwards its what value to update.
     */
    private void updateHandler(int flag){
        Message m = mSubmitSS.m_handler.obtainMessage(flag);
        MainActivity.mlog.i(className, "sending message=" + m);
        m_handler.sendMessage(m);
    }

    private void update(int code) {
        MainActivity.mlog.i(className, "handler triggered");
        // Dialog dismissal and the timer cancel come first for every code, so a result never
        // leaves a spinner or pending time-out behind; for code 0 this also drops any earlier
        // timer before waitTimer posts a new one.
        mSubmitSS.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pd != null && pd.isShowing()){ pd.dismiss(); }
                if (progressDialog != null) { progressDialog.dismiss(); }
                taskHandler.removeCallbacks(timeoutTask);

                switch (code) {
                    case 0:
                        // Connectivity is checked on the UI thread; when offline an error dialog
                        // is shown and no thread or timer starts.
                        if (MainActivity.mThis.checkInternetConnection() ) {
                            MainActivity.mlog.i(className,"submit...");
                            showProgress("Please Wait ...");
                            startSubmit();
                            waitTimer();
                        } else {
                            success = false;
                            setDialogInfo("Offline","No internet connection.");
                        }
                        break;
                    case 3:
                        isTimerOn=false;
                        success = true;
                        setDialogInfo("Info", "Submit Screenshot successful.");

                        break;
                    case 4:
                        isTimerOn=false;
                        success = false;
                        setDialogInfo("Info", "Submit Screenshot Failed.");
                        break;
                    // The timer has already cleared isTimerOn itself; only a toast is shown and
                    // the screen stays open for another try.
                    case 100:
                        Toast.makeText(SubmitSS.this, "Connection time out", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    protected void waitTimer(){
        // report a time-out if no answer arrived within 60 seconds
        isTimerOn=true;
        // A new task replaces the field each time, so update's removeCallbacks cancels only the
        // latest one.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (isTimerOn) {
                    isTimerOn=false;
                    MainActivity.mlog.i(className,"time out");
                    updateHandler(100);
                }
            }
        };
        // Posted to taskHandler, so the check runs on the main thread 60000 ms (60 seconds) later.
        taskHandler.postDelayed(timeoutTask,60000);
    }

    /**
     * Shows a non-cancelable indeterminate dialog in pd; dismissing it clears isTimerOn, so a
     * pending time-out will no longer report code 100.
     */
    private void setProgressDialog(String msg) {
        if (!isFinishing()) {
            pd = ProgressDialog.show(this, "", msg, true, false);
            pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isTimerOn=false;
                    MainActivity.mlog.i(className,"cancel progress dialog");
                }
            });
        }
    }

    private void setDialogInfo(String title,String msg){
        // No dialog is shown once the activity is finishing.
        if (!isFinishing()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(title);
            dialog.setMessage(msg);
            dialog.setIcon(R.drawable.ic_launcher);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK and back-cancel behave the same: they leave the screen only after a
                    // successful submit; otherwise the user stays to retry.
                    if (success) onBackPressed();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (success) onBackPressed();
                }
            });
            dialog.show();
        }
    }

    private void confirmData() {
        // A missing image is reported directly, without going through the handler.
        if(screenshot == null){
            setDialogInfo("Error", "Please select image for your submit rating screen shot, thanks");
        }else{
            if (!isFinishing()) {
                // Code 0 goes through the handler so the connectivity check, progress dialog,
                // upload thread and timer all start from update.
                updateHandler(0);
            }
        }


    }







}
