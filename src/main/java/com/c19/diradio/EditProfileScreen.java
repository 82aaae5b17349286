package com.c19.diradio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.c19.ui.parallax.BaseActivity;
import com.c19.util.BasicAsyncCallback;
import com.c19.util.CacheEngine;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Edits the logged-in user's nickname and about-me, and with a picked picture the avatar too.
 * Text alone goes through Core.editProfile; with an avatar, all three go as one multipart post to
 * GlobalParameter.EDIT_PROFILE_URL. On success the profile is reloaded.
 */
public class EditProfileScreen extends BaseActivity {

    private static final String className = "[DIRadio] " + EditProfileScreen.class.getName();
    private static final int SELECT_PICTURE = 1;

    private EditText edNickname;
    private EditText edAboutMe;
    private ImageView imgAvatar;
    private Bitmap avatar;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editprofile);
        edNickname = (EditText) findViewById(R.id.edNickname);
        edAboutMe = (EditText) findViewById(R.id.edAboutMe);
        imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        if (CacheEngine.mUser == null) {
            finish();
            return;
        }
        edNickname.setText(CacheEngine.mUser.getNickname());
        edAboutMe.setText(CacheEngine.mUser.getAbout_me());
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_PICTURE);
            }
        });
        ((Button) findViewById(R.id.btnSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        MainActivity.mThis.goTracker(className);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                Bitmap bm = BitmapFactory.decodeStream(in);
                in.close();
                avatar = Bitmap.createScaledBitmap(bm, 480, 480, true);
                imgAvatar.setImageBitmap(avatar);
            } catch (Exception e) {
                MainActivity.mlog.e(className, "avatar " + e);
            }
        }
    }

    private void save() {
        final String nickname = edNickname.getText().toString().trim();
        final String aboutme = edAboutMe.getText().toString().trim();
        if (nickname.length() == 0) {
            Toast.makeText(this, "Please fill in your nickname", Toast.LENGTH_LONG).show();
            return;
        }
        final String sid = CacheEngine.mUser.getId();
        if (avatar == null) {
            Core.getInstance().editProfile(nickname, aboutme, sid, new BasicAsyncCallback() {
                @Override
                public void onComplete(String[] resp, Object state) {
                    done("1".equals(resp[0]));
                }

                @Override
                public void onException(Exception e, Object state) {
                    done(false);
                }
            });
            return;
        }
        final Bitmap bmp = avatar;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    entity.addPart("sid", new StringBody(sid));
                    entity.addPart("nickname", new StringBody(nickname));
                    entity.addPart("aboutme", new StringBody(aboutme));
                    entity.addPart("upload_field", new ByteArrayBody(bos.toByteArray(), "photo.jpg"));
                    HttpPost post = new HttpPost(GlobalParameter.EDIT_PROFILE_URL);
                    post.setEntity(entity);
                    HttpResponse response = new DefaultHttpClient().execute(post);
                    ok = response.getStatusLine().getStatusCode() == 200
                            && EntityUtils.toString(response.getEntity(), "UTF-8").trim().equals("1");
                } catch (Exception e) {
                    MainActivity.mlog.e(className, "edit profile " + e);
                }
                final boolean result = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        done(result);
                    }
                });
            }
        }).start();
    }

    private void done(boolean ok) {
        if (ok) {
            GlobalParameter.updateUser = true;
            finish();
        } else {
            Toast.makeText(this, "Failed to save your profile", Toast.LENGTH_LONG).show();
        }
    }
}
