/*
 * Shows a news URL in a portrait WebView with an ad strip above or below it. onCreate sets the
 * static mNewsActivity, configures the WebView, lays out the ad area through initIklan, shows a
 * progress dialog and loads newsurl; the dialog is dismissed when a page finishes. Ad state lives
 * in static fields. The AdView's load callback posts code 20 through m_handler, and update then
 * changes visibility and margins on the UI thread. closeAds releases the AdView on back, home or
 * destroy.
 */
package com.c19.diradio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.c19.ui.parallax.BaseActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class NewsActivity extends BaseActivity {
    public static NewsActivity mNewsActivity;
    ProgressDialog pDialog;
    VideoView videoview;
    public static LinearLayout mAdmobLayout;
    public static  RelativeLayout mAdmobPositionLayout;
    public static  RelativeLayout mContainer;
    public static  ImageView mBanner;
    public static long mStart = System.currentTimeMillis();
    public static AdRequest adRequest;
    public static AdView mAdView;
    public static  RelativeLayout.LayoutParams params;
    public static  String newsurl = "";
    public static WebView newsView;
    public static ProgressDialog progressDialog;
    private static final String className = "[TVIndo] " + NewsActivity.class.getName();

    /**
     * Uses one static dialog, created with mNewsActivity as owner. mNewsActivity must be set before
     * the call. A later instance gets a new dialog of its own.
     */
    public void showProgress(String msg) {
          if (progressDialog==null || progressDialog.getOwnerActivity()!=mNewsActivity) {
            progressDialog = new ProgressDialog(mNewsActivity,R.style.TransparentProgressDialog);
            progressDialog.setOwnerActivity(mNewsActivity);
          }
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Assigned before showProgress and update run, since both go through this static rather
        // than through this.
        mNewsActivity = this;
        mNewsActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mStart = System.currentTimeMillis();

        setContentView(R.layout.news_view);
        newsView = (WebView)findViewById(R.id.newsView);
        WebSettings webSettings = newsView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        newsView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other scheme, or a null url, returns false so the WebView loads it itself.
                boolean override = false;

                // web links are opened in an external browser
                if (url != null
                        && (url.startsWith("http://") || url
                        .startsWith("https://"))) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url)));
                    override = true;
                }

                return override;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for each finished page, including later ones navigated inside the WebView;
                // dismissing a dialog that is already hidden does nothing.
                if(progressDialog!=null)
                    progressDialog.dismiss();
            }
        });
        // Looked up before initIklan because the no-ads branch makes this banner visible.
        mBanner = (ImageView) findViewById(R.id.banner);

        initIklan();
        showProgress("Please wait ...");
        // Loads whatever the static newsurl holds at this point, so it has to be assigned before
        // this activity is created.
        newsView.loadUrl(newsurl);
        findViewById(R.id.banner);
    }
    /**
     * Positions the ad footer and pushes the news container 63 dp away from it on the same side.
     * With ads enabled it also creates an AdView (context MainActivity.mThis), adds it hidden to
     * the ad layout and starts a load. Without ads it shows the house banner instead. params is
     * kept in a static field so that update's case 20 can apply the margin again later.
     */
    public void initIklan() {
        if (MainActivity.enaAds()) {
            adRequest = new AdRequest.Builder().build();
            mAdmobLayout = (LinearLayout) findViewById(R.id.admoblayout);
            mAdmobPositionLayout = (RelativeLayout) findViewById(R.id.content_footer);
            mAdView = new AdView(MainActivity.mThis);
            mContainer = (RelativeLayout)findViewById(R.id.newscontainer);


            RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            this.params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int alturaDps = 0;
            // Every banner type ends at 63 dp, so jenisBanner only affects the ad size chosen
            // further down.
            if (MainActivity.jenisBanner.equals("BANNER"))
                alturaDps = 63;
            else if (MainActivity.jenisBanner.equals("LARGE_BANNER"))
                alturaDps = 63;
            else
            alturaDps = 63;
            // Converts dp to pixels by screen density; for example 63 dp on a 2.0-density screen
            // gives 126 px, used as the container's margin.
            int alturaPixels = (int)
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, alturaDps, getResources().getDisplayMetrics());
            // Any value other than "bottom" puts the footer at the top with a top margin on the
            // container.
            if (MainActivity.positionBanner.equals("bottom")){
                lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.setMargins(0,0,0,alturaPixels);
                mContainer.setLayoutParams(params);
            }
            else {
                params.setMargins(0,alturaPixels,0,0);
                mContainer.setLayoutParams(params);
                lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            mAdmobPositionLayout.setLayoutParams(lay);

            // Only "SMART_BANNER" gets a smart banner; every other value, "LARGE_BANNER" included,
            // requests the standard size.
            if (MainActivity.jenisBanner.equals("SMART_BANNER"))
                mAdView.setAdSize(AdSize.SMART_BANNER);
            else
                mAdView.setAdSize(AdSize.BANNER);



            mAdView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
            mAdmobLayout.addView(mAdView);
            // Kept hidden until onAdLoaded posts code 20, which swaps it in for the house banner;
            // a failed load leaves it hidden.
            mAdView.setVisibility(View.GONE);
            if (mAdView != null) {
                mAdView.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        updateHandler(20);
                    }

                    public void onAdFailedToLoad(int errorcode) {
                    }
                });

                mAdView.loadAd(adRequest);
            }
        } else {
            // Same layout as the ads branch but no AdView is created; the static field may still
            // hold one from earlier, and it is hidden at the end of this branch.
            mAdmobLayout = (LinearLayout) findViewById(R.id.admoblayout);
            mAdmobPositionLayout = (RelativeLayout) findViewById(R.id.content_footer);
            mContainer = (RelativeLayout)findViewById(R.id.newscontainer);
            RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            this.params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int alturaDps = 63;

            int alturaPixels = (int)
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, alturaDps, getResources().getDisplayMetrics());

            if (MainActivity.positionBanner.equals("bottom")){
                lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.setMargins(0,0,0,alturaPixels);
                mContainer.setLayoutParams(params);
            }
            else {
                params.setMargins(0,alturaPixels,0,0);
                mContainer.setLayoutParams(params);
                lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            mAdmobPositionLayout.setLayoutParams(lay);
            mBanner.setVisibility(View.VISIBLE);
            if (mAdView != null) mAdView.setVisibility(View.GONE);

        }
    }
    public static final int USER_MOBILE = 0;
    public static final int USER_DESKTOP = 1;
    /**
     * Created on the thread that constructs the activity, normally the main thread; it only
     * forwards the message's what code to update.
     */
    private final Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MainActivity.mlog.i(className, "retrieve message=" + msg);
            update(msg.what);
        }
    };
    /**
     * Applies an ad display state by code: 0 chooses between the ad and the house banner, 222
     * reloads the ad, 10 and 11 show and hide it, and 20 handles a finished load. Unknown codes do
     * nothing. The work is posted to the UI thread through mNewsActivity, so that field must be
     * set.
     */
    private void update(final int code) {
        MainActivity.mlog.i(className, "update");
        mNewsActivity.runOnUiThread(new Runnable() {
            public void run() {
                switch (code) {
                    case 0:
                        // The ad is shown only while ads are enabled and it is still loading;
                        // otherwise the house banner returns. The ads-disabled check after this
                        // gives the same banner result for that case.
                        if ((MainActivity.enaAds() && mAdView != null && mAdView.isLoading()))
                        {
                            mAdView.setVisibility(View.VISIBLE);
                            mBanner.setVisibility(View.GONE);
                        }
                        else {
                            if (mAdView != null) mAdView.setVisibility(View.GONE);
                            mBanner.setVisibility(View.VISIBLE);
                        }
                        if (!MainActivity.enaAds()) {
                            mBanner.setVisibility(View.VISIBLE);
                            if (mAdView != null)  mAdView.setVisibility(View.GONE);
                        }
                        break;

                    case 222:
                        // Reuses the static adRequest from initIklan; with no AdView nothing
                        // happens.
                        if (mAdView != null) mAdView.loadAd(adRequest);
                        break;
                    case 10 :
                        if (mAdView != null) mAdView.setVisibility(View.VISIBLE);
                        break;
                    case 11 :
                        if (mAdView != null) mAdView.setVisibility(View.GONE);
                        break;
                    case 20:

                        int alturaDps = 0;
                        if (MainActivity.jenisBanner.equals("BANNER"))
                            alturaDps = 63;
                        else if (MainActivity.jenisBanner.equals("LARGE_BANNER"))
                            alturaDps = 63;
                        else alturaDps = 63;

                        int alturaPixels = (int)
                                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, alturaDps, getResources().getDisplayMetrics());
                        if (MainActivity.positionBanner.equals("bottom")){
                            // Reuses the params object from initIklan, so case 20 depends on
                            // initIklan having run with ads enabled. Only the margin is applied
                            // again; footer alignment was already set there.
                            params.setMargins(0,0,0,alturaPixels);
                            mContainer.setLayoutParams(params);
                        }
                        else {
                            params.setMargins(0,alturaPixels,0,0);
                            mContainer.setLayoutParams(params);
                        }

                        mBanner.setVisibility(View.GONE);
                        if (mAdView != null) mAdView.setVisibility(View.VISIBLE);
                        // Optional attention animation, run on the ad layout container rather than
                        // on the AdView itself.
                        if (MainActivity.shakeBanner){
                            Animation shake = AnimationUtils.loadAnimation(MainActivity.mThis, R.anim.anim_shake);
                            findViewById(R.id.admoblayout).startAnimation(shake);
                        }
                        break;

                }
            }
        });
    }


    private void updateHandler(int state) {
        // The message is sent through this instance's m_handler, so only its what value, the
        // state, matters.
        m_handler.sendMessage(mNewsActivity.m_handler.obtainMessage(state));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items inflated leaves the menu empty.
        return true;
    }

    public static  Thread mAdsThread;
    public static boolean mExit = false;
    public static int numThread = 0;

    /**
     * The fields are static and shared by all instances. This raises mExit when an ads thread is
     * recorded, forgets the thread, and destroys and nulls the AdView. A second call finds both
     * already cleared and changes nothing.
     */
    public void closeAds() {
        if (this.mAdsThread != null) this.mExit = true;
        this.mAdsThread = null;
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null ;
        }
    }
    @Override
    public void onDestroy() {
        MainActivity.mlog.i(className,"VideoActivity onDestroy");
        // Runs the same release as back and home, so a destroy after either one finds the AdView
        // already null.
        closeAds();
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        closeAds();
        finish();
        // Zero animation ids turn off the closing transition.
        overridePendingTransition(0, 0);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no action.
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                // The WebView is destroyed before finishing; afterwards the call still falls
                // through to the superclass handler.
                if (newsView!=null)
                    newsView.destroy();
                closeAds();
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


}
