/*
 * Shows a banner ad with the ad SDK's InlineAd. onCreate sets the layout and calls initMM2, which
 * initializes the SDK and creates the ad inside the ad_container view. It also attaches a listener
 * and two triggers, a button and a toolbar refresh item, that both call requestAd. When an ad
 * loads, the listener hides the button and shows the container and the refresh item; the other
 * listener events only log.
 */
package com.c19.diradio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMLog;
import com.millennialmedia.MMSDK;
import com.millennialmedia.UserData;

/**
 * This activity shows how to create an inline ad and a number of ways to request ads.
 */
public class InlineActivity extends AppCompatActivity {
    private static final String TAG = InlineActivity.class.getSimpleName();
    public static final String PLACEMENT_ID = "YOUR_PLACEMENT_ID";

    private InlineAd inlineAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inline);

        initMM2();
    }

    private void initMM2() {
        MMLog.setLogLevel(Log.DEBUG);

        // Initialize the SDK
        MMSDK.initialize(this);
        MMSDK.setUserData(new UserData().setAge(37).setGender(UserData.Gender.MALE));

        // Create InlineAd
        final View adContainer = findViewById(R.id.ad_container);
        try {
            // If createInstance throws MMException, the catch below skips all listener, toolbar
            // and button setup. inlineAd then stays null, so requestAd does nothing.
            inlineAd = InlineAd.createInstance(PLACEMENT_ID, (ViewGroup) adContainer);
            inlineAd.setListener(new InlineAd.InlineListener() {
                @Override
                public void onRequestSucceeded(InlineAd inlineAd) {
                    // The view changes run through runOnUiThread, which keeps them on the UI
                    // thread whichever thread calls back.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After the first load the button is gone, and the toolbar refresh
                            // item takes over requesting new ads.
                            findViewById(R.id.request_button).setVisibility(View.GONE);
                            adContainer.setVisibility(View.VISIBLE);
                            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                            toolbar.getMenu().findItem(R.id.inline_refresh).setVisible(true);
                        }
                    });
                    Log.i(TAG, "Inline Ad loaded.");
                }

                @Override
                public void onRequestFailed(InlineAd inlineAd, InlineAd.InlineErrorStatus errorStatus) {
                    // A failed request only logs and leaves every view as it was.
                    Log.i(TAG, errorStatus.toString());
                }

                @Override
                public void onClicked(InlineAd inlineAd) {
                    Log.i(TAG, "Inline Ad clicked.");
                }

                @Override
                public void onResize(InlineAd inlineAd, int width, int height){
                    Log.i(TAG, "Inline Ad starting resize.");
                }

                @Override
                public void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize) {
                    Log.i(TAG, "Inline Ad resized.");
                }

                @Override
                public void onExpanded(InlineAd inlineAd) {
                    Log.i(TAG, "Inline Ad expanded.");
                }

                @Override
                public void onCollapsed(InlineAd inlineAd) {
                    Log.i(TAG, "Inline Ad collapsed.");
                }

                @Override
                public void onAdLeftApplication(InlineAd inlineAd) {
                    Log.i(TAG, "Inline Ad left application.");
                }
            });

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.inflateMenu(R.menu.inline_toolbar);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Returns true only for the refresh item, so any other item is left unhandled
                    // here.
                    if (menuItem.getItemId() == R.id.inline_refresh) {
                        requestAd();
                        return true;
                    }

                    return false;
                }
            });

            Button requestButton = (Button) findViewById(R.id.request_button);

            requestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestAd();
                }
            });
        } catch (MMException e) {
            Log.e(TAG, "Error creating inline ad", e);
        }
    }

    private void requestAd() {
        // Requests a banner-size ad; does nothing when creation failed and inlineAd is null.
        if (inlineAd != null) {
            inlineAd.request(new InlineAd.InlineAdMetadata().setAdSize(InlineAd.AdSize.BANNER));
        }
    }
}
