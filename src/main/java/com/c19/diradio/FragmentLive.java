/*
 * Shows the detail screen of GlobalParameter.currentStation: a collapsible header with avatar,
 * caption and now-playing line, a play button, a floating action menu, a microphone recorder and
 * three pager tabs of comments, ratings and a timeline. Core and network work runs on new threads
 * and reports by numeric codes that update applies on the UI thread, often via updateHandler and
 * m_handler. Playback goes to MainActivity.playAAC or to the myPlayServices service started by
 * playAudio, and stopMyPlayService stops both. The header collapses by translating
 * mInterceptionLayout through mInterceptionListener, an OverScroller fling and
 * updateFlexibleSpace. Views and lists sit in static fields, and createFloatingMenu must run
 * before updateUI, which sets iconPlay.
 */
package com.c19.diradio;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.transition.Transition;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.c19.diradio.serialize.Comment;
import com.c19.diradio.serialize.Rating;
import com.c19.diradio.serialize.Song;
import com.c19.diradio.serialize.Station;
import com.c19.diradio.serialize.TwTimelines;
import com.c19.diradio.serialize.User;
import com.c19.ui.CacheFragmentStatePagerAdapter;
import com.c19.ui.Dialog;
import com.c19.ui.DialogFragment;
import com.c19.ui.FloatingActionButtonFragment;
import com.c19.ui.FloatingActionMenu;
import com.c19.ui.RoundedCornersTransformation;
import com.c19.ui.SimpleDialog;
import com.c19.ui.SubActionButton;
import com.c19.ui.ThemeManager;
import com.c19.ui.parallax.ObservableScrollViewCallbacks;
import com.c19.ui.parallax.ScrollState;
import com.c19.ui.parallax.ScrollUtils;
import com.c19.ui.parallax.Scrollable;
import com.c19.ui.parallax.TouchInterceptionFrameLayout;
import com.c19.ui.parallax.ViewPagerTab2GridViewFragment;
import com.c19.ui.parallax.ViewPagerTab2RecyclerViewFragment;
import com.c19.ui.parallax.ViewPagerTab2WebViewFragment;
import com.c19.ui.widget.EditText;
import com.c19.ui.widget.SlidingTabLayout;
import com.c19.util.BasicAsyncCallback;
import com.c19.util.CacheEngine;
import com.c19.util.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nbsp.materialfp.MaterialFilePicker;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Serves as the ObservableScrollViewCallbacks of the tab pages, which is how loadMore and
 * onClickAdapter reach it, and as the listener of its own seek bar.
 */
public class FragmentLive extends Fragment  implements ObservableScrollViewCallbacks, SeekBar.OnSeekBarChangeListener{
    private static final String className = "[FragmentLive]";

    public static Transition mFade;

    public static final String[] TITLES = new String[]{"Comments", "Ratings", "Twitter"};

    /**
     * Shared by startRecording, stopRecording, startRecordingFail and the counter thread, whose
     * loop ends once this turns false. updateUI reads it to restore the record button after a
     * rebuild.
     */
    public static boolean isRecording = false;

    private ProgressDialog pd;

    /**
     * mActivePointerId holds this value between gestures; onUpOrCancelMotionEvent puts it back
     * after reading the velocity of the tracked pointer.
     */
    private static final int INVALID_POINTER = -1;

    /**
     * Translation of mInterceptionLayout captured at the down event, so that onMoveMotionEvent can
     * offset later events by how far the layout has moved since then.
     */
    private float mBaseTranslationY;
    private int mActivePointerId = INVALID_POINTER;
    private VelocityTracker mVelocityTracker;
    private int mSlop;
    private int mMaximumVelocity;
    /**
     * Once a gesture has started moving the header, this stays true, so shouldInterceptTouchEvent
     * skips its horizontal-swipe test for the rest of that gesture. It is cleared on up or cancel
     * and whenever interception is refused.
     */
    private boolean mScrolled;

    /**
     * Header height and tab strip height in pixels, read from dimension resources in updateUI.
     * Their difference is how far the layout may move up: with 240 and 48 the translation runs
     * from -192 to 0.
     */
    private int mFlexibleSpaceHeight;
    private int mTabHeight;
    private ImageView mStAvatar;
    private TextView mTxtStCaption;
    /**
     * Static view fields like this one are bound again on every updateUI run, so they point into
     * the layout most recently built by any FragmentLive instance.
     */
    public static TextView mShowLirik;
    private RelativeLayout mHeaderPanel;
    private ImageView mPlayButton;
    public static TextView mPlayInfo;

    public static ViewConfiguration vc;

    public static OverScroller mScroller;
    public static TouchInterceptionFrameLayout mInterceptionLayout;
    public static ViewPager mPager;
    public static NavigationAdapter mPagerAdapter;
    public static SlidingTabLayout slidingTabLayout;

    public static View mOverlayView;

    public static FloatingActionButtonFragment rightLowerButton;
    public static  FloatingActionMenu rightLowerMenu;

    private boolean mSearchCheck;
    private boolean isOnline=false;

    public static FrameLayout pagerWraper;

    public static ImageView iconPlay;
    public static ImageView iconFav;
    public static ImageView iconStar;
    public static ImageView iconLike;
    public static ImageView iconComment;
    public static ImageView iconShare;
    public static ImageView iconReport;

    private boolean success=false;
    private boolean isTimerOn=false;

    public static boolean mBroadcastIsRegistered;
    public static boolean mBufferBroadcastIsRegistered;

    /**
     * Last song_ended value parsed by updateUI(Intent); 1 puts the play controls into their
     * playing icons.
     */
    private static int songEnded=0;

    private SeekBar seekBar;
    private int seekMax;

    /**
     * Play state for playClickListener. playAudio and code 99 set it, stopMyPlayService and code
     * 98 clear it. The header play button decides from CacheEngine.isPlaying instead.
     */
    public static boolean boolMusicPlaying = false;

    /**
     * Buffering dialog from BufferDialogue; stopMyPlayService, showPD with 0 and update codes 98
     * and 99 dismiss it.
     */
    public static ProgressDialog pdBuff = null;

    public static View rootView = null;

    private int totalKbRead = 0;

    /**
     * Filled by setAllAdapterList from the station and extended page by page by getComments and
     * getRatings; onClickAdapter indexes them by the adapter position.
     */
    public static List<Comment> comments = new ArrayList<>();
    public static List<TwTimelines> tws = new ArrayList<>();
    public static List<Rating> ratings = new ArrayList<>();

    /**
     * Next page number to request for each list. -1 marks that a short or empty page was already
     * received and no more are requested.
     */
    public static int page1 = 1;
    public static int page2 = 1;
    public static int page3 = 1;

    /**
     * Cleared before each page request and set again only after a full page of 10 arrives, so at
     * most one request per list is in flight.
     */
    public static boolean bolehLoadMore1 = true;
    public static boolean bolehLoadMore2 = true;
    public static boolean bolehLoadMore3 = true;

    public static ViewPagerTab2RecyclerViewFragment commentsTab;
    public static ViewPagerTab2RecyclerViewFragment ratingsTab;
    public static ViewPagerTab2RecyclerViewFragment twitterTab;

    public static  ImageView btnStartRecord;
    public static  TextView mTimerRecord;
    /**
     * Target of the next recording. null sends startRecording to the file picker; every stop puts
     * it back to null, so each recording asks for a target again.
     */
    public static String outputFile = null;
    public static MediaRecorder myAudioRecorder;

    public static Thread counterThread;
    /**
     * Wall-clock milliseconds at which recording started; getElapsedTimeHoursMinutesSecondsString
     * measures from it.
     */
    public static long startTS;

    public static LinearLayout mTopbar;
    public static Typeface face;
    /**
     * Time zone offset at the moment onCreateView ran, daylight saving included.
     */
    public static int offsetInMillis = 0;
    public static int togle = 0; //0=on, 1 = off

    /**
     * Upper bound passed to getFloat for the scale added to the avatar (base 1) and the caption
     * (base 0.9).
     */
    private static final float MAX_TEXT_SCALE_DELTA = 0.3f;

    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";

    /**
     * Action of the intent stored through setMIntent; onProgressChanged fills its "seekpos" extra
     * and broadcasts it.
     */
    public static final String BROADCAST_SEEKBAR = "com.c19.diradio.sendseekbar";

    private long mediaLengthInKb, mediaLengthInSeconds;

    /**
     * First result of getLirik, set just before code 13 opens LirikActivity.
     */
    public static Song currentSong;

    public static ProgressDialog progressDialog;

    protected Handler handler;

    /**
     * Bound in the rating dialog's onBuildDone and read when its positive button is pressed.
     */
    public static RatingBar edRating;

    public static long noteTS;
    /**
     * Time of the last blink in updateTextView; updateTextView acts only when at least 500 ms have
     * passed since this value.
     */
    public static long onoff = System.currentTimeMillis();

    /**
     * Builds a new fragment carrying text under TEXT_FRAGMENT in its arguments. It is an instance
     * method, so an existing FragmentLive is needed to call it.
     */
    public FragmentLive newInstance(String text) {

        FragmentLive mFragment = new FragmentLive();

        Bundle mBundle = new Bundle();

        mBundle.putString(TEXT_FRAGMENT, text);

        mFragment.setArguments(mBundle);

        MainActivity.mlog.i(className, "FRAME LIVE bikin baru ");

        return mFragment;
    }

    /**
     * Hides the floating button and its items by index. Items 0 to 2 exist in both menu layouts
     * createFloatingMenu builds; items 3 to 6 exist only in the signed-in layout.
     */
    public void hideFloatingMenu() {
        if (rightLowerButton!=null) {
            rightLowerButton.setVisibility(View.INVISIBLE);
            iconPlay.setVisibility(View.INVISIBLE);
            iconFav.setVisibility(View.INVISIBLE);
            iconStar.setVisibility(View.INVISIBLE);
            iconLike.setVisibility(View.INVISIBLE);
            iconShare.setVisibility(View.INVISIBLE);
            iconReport.setVisibility(View.INVISIBLE);
            rightLowerMenu.getSubActionItems().get(0).view.setVisibility(View.INVISIBLE);
            rightLowerMenu.getSubActionItems().get(1).view.setVisibility(View.INVISIBLE);
            rightLowerMenu.getSubActionItems().get(2).view.setVisibility(View.INVISIBLE);

            // Indexes 2 to 6 here are the signed-in items star, like, comment, share and report.
            // For a guest, index 2 is share and was hidden above.
            if (CacheEngine.mUser != null && !MainActivity.justLogin) {
                try {
                    rightLowerMenu.getSubActionItems().get(2).view.setVisibility(View.INVISIBLE);
                    rightLowerMenu.getSubActionItems().get(3).view.setVisibility(View.INVISIBLE);
                    rightLowerMenu.getSubActionItems().get(4).view.setVisibility(View.INVISIBLE);
                    rightLowerMenu.getSubActionItems().get(5).view.setVisibility(View.INVISIBLE);
                    rightLowerMenu.getSubActionItems().get(6).view.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    // Reached when the menu was built for a guest and a user has since signed in:
                    // get(3) throws. The rebuild takes the seven-item branch because mUser is now
                    // set, and the second call hides that new menu.
                    createFloatingMenu();
                    hideFloatingMenu();
                }
            }
        }
    }

    /**
     * Mirror of hideFloatingMenu. In the signed-in state items 3 to 6 are read with no rebuild, so
     * the menu must already be the seven-item one.
     */
    public void showFloatingMenu() {
        if (rightLowerButton!=null) {
            rightLowerButton.setVisibility(View.VISIBLE);
            iconPlay.setVisibility(View.VISIBLE);
            iconFav.setVisibility(View.VISIBLE);
            iconStar.setVisibility(View.VISIBLE);
            iconLike.setVisibility(View.VISIBLE);
            iconShare.setVisibility(View.VISIBLE);
            iconReport.setVisibility(View.VISIBLE);
            rightLowerMenu.getSubActionItems().get(0).view.setVisibility(View.VISIBLE);
            rightLowerMenu.getSubActionItems().get(1).view.setVisibility(View.VISIBLE);
            rightLowerMenu.getSubActionItems().get(2).view.setVisibility(View.VISIBLE);
            if (CacheEngine.mUser != null && !MainActivity.justLogin) {
                rightLowerMenu.getSubActionItems().get(2).view.setVisibility(View.VISIBLE);
                rightLowerMenu.getSubActionItems().get(3).view.setVisibility(View.VISIBLE);
                rightLowerMenu.getSubActionItems().get(4).view.setVisibility(View.VISIBLE);
                rightLowerMenu.getSubActionItems().get(5).view.setVisibility(View.VISIBLE);
                rightLowerMenu.getSubActionItems().get(6).view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The three scroll callbacks only log; the header is moved by mInterceptionListener, not by
     * these.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        MainActivity.mlog.i(className, "ScrollY " + scrollY + ",FirstScroll " + firstScroll + ",dragging " + dragging);
    }

    @Override
    public void onDownMotionEvent() {
        MainActivity.mlog.i(className, "OnDownMotion");
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        MainActivity.mlog.i(className, "onUpOrCancelMotionEvent");
    }

    /**
     * Loads the next page of ratings
     */
    public void getRatings() {
        MainActivity.mlog.i(className,"GET RATING "+page2+" "+bolehLoadMore2);
        // Fetches only when loading is allowed, page2 is not -1, and either the first list was
        // full (10 or more ratings) or a later page was already reached. With the 7 ratings a
        // station brought along, page2 is still 1 and nothing is fetched.
        if (bolehLoadMore2 && (ratings.size() >= 10 || page2 != 1) && (page2!=-1)) {
            MainActivity.mlog.i(className,"GET RATING keep going "+page2);
            // Cleared before the thread starts, so a second loadMore that arrives during the
            // request finds the gate shut.
            bolehLoadMore2 = false;
            Thread t = new Thread(new Runnable() {
                public void run() {
                    // The callback appends to the static ratings list; nothing here notifies the
                    // tab adapter.
                    Core.getInstance().getRatingStation(page2, GlobalParameter.currentStation.getId(),new BasicAsyncCallback() {
                        @Override
                        public void onComplete(Object[] resp, Object state) {
                            Rating[] p = (Rating[]) resp;
                            // A page of exactly 10 re-enables loading; a shorter page marks the
                            // end with -1. For 23 ratings the pages are 10, 10 and 3, and after
                            // the third page2 is -1. An empty page, which Core gives as null,
                            // ends loading the same way.
                            if (p == null || p.length == 0) {
                                page2 = -1;
                                bolehLoadMore2 = false;
                            } else {
                                page2++;
                                bolehLoadMore2 = false;
                                if (p.length==10) {
                                    bolehLoadMore2 = true;
                                } else {
                                    page2 = -1;
                                }
                                for (int i = 0; i < p.length; i++) {
                                    ratings.add(p[i]);
                                }
                            }
                        }
                        @Override
                        public void onException(Exception e, Object state) {
                            e.printStackTrace();
                        }
                    });
                }
            });
            t.start();
        }
    }

    /**
     * Loads the next page of comments
     */
    public void getComments() {
        // Same gate as getRatings, applied to comments, page1 and bolehLoadMore1.
        if ((bolehLoadMore1 && (comments.size() >= 10 || page1 != 1)) && (page1!=-1)) {
            bolehLoadMore1 = false;
            Thread t = new Thread(new Runnable() {
                public void run() {
                    Core.getInstance().getCommentStation(page1, GlobalParameter.currentStation.getId(),new BasicAsyncCallback() {
                        @Override
                        public void onComplete(Object[] resp, Object state) {
                            Comment[] p = (Comment[]) resp;
                            // An empty page (null from Core) only sets the end marker;
                            // bolehLoadMore1 was already cleared before the request.
                            if (p == null || p.length == 0) {
                                page1 = -1;

                            } else {
                                page1++;
                                bolehLoadMore1 = false;
                                if (p.length==10) {
                                    bolehLoadMore1 = true;
                                } else {
                                    page1 = -1;
                                }
                                for (int i = 0; i < p.length; i++) {
                                    comments.add(p[i]);
                                }
                            }
                        }
                        @Override
                        public void onException(Exception e, Object state) {
                            e.printStackTrace();
                        }
                    });
                }
            });
            t.start();
        }
    }

    @Override
    public void loadMore(int mode) {
        MainActivity.mlog.i(className,"LOADMORE "+mode);
        if (mode==0) {
            getComments();
        }
        if (mode==1) {
            getRatings();
        }
    }

    /**
     * Shows the progress dialog, fetches the user by id on a new thread, then either opens
     * ProfilePopup (code 9) or just closes the dialog (code 10).
     */
    public void getUser(final String userid) {
        showProgress("Please wait..");
        Thread t = new Thread(new Runnable() {
            public void run() {
                Core.getInstance().getUser(userid, new BasicAsyncCallback() {
                    @Override
                    public void onComplete(Object[] resp, Object state) {
                        User[] users = (User[]) resp;
                        if (users!=null) {

                            // Signed out: any found user opens the profile. Signed in: a user
                            // whose id equals CacheEngine.mUser's id only closes progress, so
                            // tapping one's own comment with id 7 while signed in as 7 opens
                            // nothing.
                            if (CacheEngine.mUser == null) {
                                if (users.length>0) {
                                    ProfilePopup.mCurrentUser = users[0];
                                    update(9);
                                } else {
                                    update(10);
                                }
                            } else {

                                if (users.length>0 && users[0].getId().equals(CacheEngine.mUser.getId())) {
                                    update(10);
                                } else if (users.length>0){
                                    ProfilePopup.mCurrentUser = users[0];
                                    update(9);
                                } else {
                                    update(10);
                                }
                            }
                        }
                    }
                    @Override
                    public void onException(Exception e, Object state) {
                        e.printStackTrace();
                    }
                });
            }
        });
        t.start();
    }

    @Override
    public void onClickAdapter(int mode, int pos) {
        if (mode==2) {
            Comment c=comments.get(pos);
            if (c!=null) {
                getUser("" + c.getUser_id());
            }
        } else if (mode==1) {
            Rating rt=ratings.get(pos);
            if (rt!=null) {
                getUser("" + rt.getUser_id());
            }
        }
    }


    /**
     * Builds the floating button and its sub-menu into the static fields, replacing any previous
     * ones. Guests get play, fav and share at indexes 0 to 2; signed-in users get play, fav, star,
     * like, comment, share and report at 0 to 6. Listeners are attached by those same indexes.
     */
    public void createFloatingMenu() {

        ImageView fabIconNew = new ImageView(getActivity());
        fabIconNew.setImageDrawable(MainActivity.mThis.getResources().getDrawable(R.drawable.ic_action_new_light));

        rightLowerButton = new FloatingActionButtonFragment.Builder(getActivity())
                .setContentView(fabIconNew)
                .build();

        fabIconNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.mlog.i(className, "ICON CLIK");
                // The main button toggles the menu; the state listener below animates the icon.
                if (rightLowerMenu.isOpen()) {
                    rightLowerMenu.close(true);
                } else {
                    rightLowerMenu.open(true);
                }
            }
        });

        SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(getActivity());

        View.OnClickListener playClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Start branch: records currentStation as radioPlaying, which updateNowPlaying
                    // and updateUI compare against, before any player starts.
                    if (!boolMusicPlaying) {
                        iconPlay.setImageResource(R.drawable.ic_paused_floating);
                        mPlayButton.setImageResource(R.drawable.music_paused);
                        GlobalParameter.radioPlaying = GlobalParameter.currentStation;
                        if (MainActivity.mFragmentRec != null) {
                            MainActivity.mFragmentRec.stopFromOutside();
                            // Stops the other player fragment and waits for
                            // FragmentReclist.mediastop, checking up to 100 times 100 ms apart, at
                            // most about 10 seconds.
                            for (int i = 0; !FragmentReclist.mediastop && i < 100; i++) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Stations of type "aac", and "mp3" stations whose URL lacks a fixed
                        // stream host, go to MainActivity.playAAC after the service is stopped;
                        // every other station goes through playAudio and the service.
                        if (GlobalParameter.currentStation.getType().equals("aac") || (GlobalParameter.currentStation.getType().equals("mp3") && GlobalParameter.currentStation.getUrl().indexOf("http://stream.example") < 0)) {
                            stopMyPlayService();
                            MainActivity.mThis.playAAC(GlobalParameter.currentStation.getUrl());
                        } else {
                            playAudio();
                        }
                        boolMusicPlaying = true;

                        // Recording controls show only for a signed-in user while playing.
                        if (CacheEngine.mUser != null && boolMusicPlaying == true) {
                            btnStartRecord.setVisibility(View.VISIBLE);
                            mTimerRecord.setVisibility(View.VISIBLE);
                        } else {
                            btnStartRecord.setVisibility(View.GONE);
                            mTimerRecord.setVisibility(View.GONE);
                        }
                    } else if (boolMusicPlaying) {
                        mPlayButton.setImageResource(R.drawable.music_play);
                        iconPlay.setImageResource(R.drawable.ic_play_floating);
                        stopMyPlayService();
                        boolMusicPlaying = false;

                        // boolMusicPlaying was cleared just above, so this takes the else branch
                        // and hides the recording controls.
                        if (CacheEngine.mUser != null && boolMusicPlaying == true) {
                            btnStartRecord.setVisibility(View.VISIBLE);
                            mTimerRecord.setVisibility(View.VISIBLE);
                        } else {
                            btnStartRecord.setVisibility(View.GONE);
                            mTimerRecord.setVisibility(View.GONE);
                        }
                    }
                }
        };

        View.OnClickListener favClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalParameter.currentStation!=null) {
                    // Raised before the change so other screens can see that favorites changed.
                    GlobalParameter.favUpdate = true;
                    if (!CacheEngine.isFav(GlobalParameter.currentStation)) {
                        CacheEngine.addFav(GlobalParameter.currentStation);
                        Toast.makeText(MainActivity.mThis.getApplicationContext(), "Add Favorite Success", Toast.LENGTH_LONG).show();
                    } else {
                        CacheEngine.removeFav(GlobalParameter.currentStation);
                        Toast.makeText(MainActivity.mThis.getApplicationContext(), "Remove Favorite Success", Toast.LENGTH_LONG).show();
                    }
                    // Reads the state back after the toggle, so the icon follows what CacheEngine
                    // actually stored.
                    if (CacheEngine.isFav(GlobalParameter.currentStation)) {
                        iconFav.setImageDrawable(MainActivity.mThis.getResources().getDrawable(R.drawable.ic_delfav_floating));
                    } else {
                        iconFav.setImageDrawable(MainActivity.mThis.getResources().getDrawable(R.drawable.ic_fav_floating));
                    }

                    MainActivity.mThis.updateFavCount();
                }
            }
        };

        View.OnClickListener starClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCommentDialog(1);
            }
        };

        View.OnClickListener likeClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addStationLike();
            }
        };

        View.OnClickListener reportClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reportDeadStation();
            }
        };

        View.OnClickListener commentClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCommentDialog(0);
            }
        };

        View.OnClickListener shareClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CacheEngine.mUser != null&& GlobalParameter.loginSocial.equals("1")) {
                    MainActivity.mThis.shareRadio(GlobalParameter.currentStation);
                } else {
                    MainActivity.mThis.shareRadio(GlobalParameter.currentStation);
                }
            }
        };

        iconPlay = new ImageView(getActivity());
        iconFav = new ImageView(getActivity());
        iconStar = new ImageView(getActivity());
        iconLike = new ImageView(getActivity());
        iconComment = new ImageView(getActivity());
        iconShare = new ImageView(getActivity());
        iconReport = new ImageView(getActivity());

        iconFav.setClickable(true);
        iconStar.setClickable(true);
        iconLike.setClickable(true);
        iconComment.setClickable(true);
        iconPlay.setClickable(true);
        iconShare.setClickable(true);
        iconReport.setClickable(true);

        iconPlay.setImageDrawable(MainActivity.mThis.getResources().getDrawable(R.drawable.ic_play_floating));
        iconFav.setImageDrawable(MainActivity.mThis.getResources().getDrawable(R.drawable.ic_fav_floating));
        iconStar.setImageDrawable(MainActivity.mThis.getResources().getDrawable(R.drawable.ic_star_floating));
        iconLike.setImageDrawable(MainActivity.mThis.getResources().getDrawable(R.drawable.ic_like_floating));
        iconComment.setImageDrawable(MainActivity.mThis.getResources().getDrawable(R.drawable.ic_comment_floating));
        iconShare.setImageDrawable(MainActivity.mThis.getResources().getDrawable(R.drawable.ic_share_floating));
        iconReport.setImageDrawable(MainActivity.mThis.getResources().getDrawable(R.drawable.ic_report_floating));

        // The fav icon starts in the state of the current station, since this menu is rebuilt per
        // station view.
        if (CacheEngine.isFav(GlobalParameter.currentStation)) {
            iconFav.setImageResource(R.drawable.ic_delfav_floating);
        } else {
            iconFav.setImageResource(R.drawable.ic_fav_floating);
        }

        // The sign-in state at build time fixes the menu size. hideFloatingMenu and
        // showFloatingMenu depend on that size matching the current state.
        if (CacheEngine.mUser==null) {
            rightLowerMenu = new FloatingActionMenu.Builder(getActivity())
                    .addSubActionView(rLSubBuilder.setContentView(iconPlay).build())
                    .addSubActionView(rLSubBuilder.setContentView(iconFav).build())
                    .addSubActionView(rLSubBuilder.setContentView(iconShare).build())
                    .attachTo(rightLowerButton)
                    .build();

            rightLowerMenu.getSubActionItems().get(0).view.setOnClickListener(playClickListener);
            rightLowerMenu.getSubActionItems().get(1).view.setOnClickListener(favClickListener);
            rightLowerMenu.getSubActionItems().get(2).view.setOnClickListener(shareClickListener);
        }  else {
            rightLowerMenu = new FloatingActionMenu.Builder(getActivity())
                    .addSubActionView(rLSubBuilder.setContentView(iconPlay).build())
                    .addSubActionView(rLSubBuilder.setContentView(iconFav).build())
                    .addSubActionView(rLSubBuilder.setContentView(iconStar).build())
                    .addSubActionView(rLSubBuilder.setContentView(iconLike).build())
                    .addSubActionView(rLSubBuilder.setContentView(iconComment).build())
                    .addSubActionView(rLSubBuilder.setContentView(iconShare).build())
                    .addSubActionView(rLSubBuilder.setContentView(iconReport).build())
                    .attachTo(rightLowerButton)
                    .build();
            rightLowerMenu.getSubActionItems().get(0).view.setOnClickListener(playClickListener);
            rightLowerMenu.getSubActionItems().get(1).view.setOnClickListener(favClickListener);
            rightLowerMenu.getSubActionItems().get(2).view.setOnClickListener(starClickListener);
            rightLowerMenu.getSubActionItems().get(3).view.setOnClickListener(likeClickListener);
            rightLowerMenu.getSubActionItems().get(4).view.setOnClickListener(commentClickListener);
            rightLowerMenu.getSubActionItems().get(5).view.setOnClickListener(shareClickListener);
            rightLowerMenu.getSubActionItems().get(6).view.setOnClickListener(reportClickListener);
        }
        // Turns the main icon to 45 degrees while open and back to 0 when closed.
        rightLowerMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {

                // The start angle is set first so each animation begins from a known rotation,
                // even if the last one did not finish.
                fabIconNew.setRotation(0);

                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 45);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabIconNew, pvhR);

                animation.start();

            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {

                fabIconNew.setRotation(45);

                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabIconNew, pvhR);
                animation.start();

            }
        });
    }

    /**
     * Reports the current station as not streaming with a GET request. The nickname and caption
     * are URL-encoded as UTF-8, and the result code reaches update through updateHandler.
     */
    private void postSubmit() {
        showProgress("Please Wait ...");
        try {
            // Needs a signed-in CacheEngine.mUser; a null user throws here and lands in the outer
            // catch as code 4.
            String url = GlobalParameter.SUBMIT_DEADRADIO+"?sid=" + CacheEngine.mUser.getId();
            url = url + "&nick=" + URLEncoder.encode(CacheEngine.mUser.getNickname(), "UTF-8");
            url = url + "&stationid=" + GlobalParameter.currentStation.getId();
            url = url + "&nama=" + URLEncoder.encode("" + GlobalParameter.currentStation.getCaption(), "UTF-8");
            MainActivity.mlog.i(className, "Post submit dead radio to server " + url);
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    // The trimmed body "1" maps to code 3 and "2" to code 4; any other body sends
                    // no code.
                    String s = response.trim();
                    MainActivity.mlog.i(className, "response submit dead radio =" + s);
                    try {
                        if (s.equals("2")) {
                            MainActivity.mlog.i(className, "Submit Failed");
                            updateHandler(4);
                        } else if (s.equals("1")) {
                            MainActivity.mlog.i(className, "Submit SUCCESS");
                            updateHandler(3);
                        }
                    } catch (Exception e) {
                        updateHandler(4);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    // Network or HTTP failure counts as a failed report.
                    updateHandler(4);
                }
            });
        } catch (Exception e1) {
            // An UnsupportedEncodingException or any other error while building the URL also ends
            // as code 4.
            updateHandler(4);
        }
    }

    private void startSubmitDeadRadio() {
        postSubmit();
    }

    /**
     * Asks for confirmation before reporting. Guests get only Cancel, so the report can only be
     * sent by a signed-in user.
     */
    private void reportDeadStation() {
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.mThis);

        alert.setTitle("Report Streaming Not Active");
        alert.setMessage("Apakah Anda akan melaporkan Streaming Radio "+GlobalParameter.currentStation.getCaption()+" tidak aktif ?");
        alert.setIcon(R.drawable.ic_launcher);

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
            }
        });

        if (CacheEngine.mUser!=null) {
            alert.setPositiveButton("Report", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startSubmitDeadRadio();
                }
            });
        }

        alert.show();
    }

    /**
     * Sends a like for the current station as the signed-in user; the reply "1" gives code 1,
     * which reloads the station details, and anything else gives code 2.
     */
    private void addStationLike() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                Core.getInstance().addLikes(GlobalParameter.currentStation.getId(), CacheEngine.mUser.getId(),new BasicAsyncCallback() {
                    public void onComplete(String[] resp, Object state) {
                        if (resp[0].equals("1")) {
                            update(1);
                            return;
                        }
                        update(2);
                    }
                    public void onException(Exception e, Object state) {
                        e.printStackTrace();
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Add listener on ratingBar
     */
    public void addListenerOnRatingBar() {

        // Sets the rating from where the finger is lifted: the x position as a fraction of the bar
        // width times 5, truncated, plus 1. Lifting at x 130 on a 200 px bar gives 3.25, so 4
        // stars; lifting at x 0 gives 1.
        edRating.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    float touchPositionX = event.getX();
                    float width = edRating.getWidth();
                    float starsf = (touchPositionX / width) * 5.0f;
                    int stars = (int) starsf + 1;
                    edRating.setRating(stars);
                    v.setPressed(false);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setPressed(false);
                }
                // Returning true consumes every event, so the RatingBar's own drag handling never
                // runs and only this listener changes the rating.
                return true;
            }
        });

        edRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                int star = Math.round(edRating.getRating());
            }
        });

    }

    /**
     * Show dialog to add a comment or a rating to the current radio station
     */
    public void showCommentDialog(final int mode) {
        // Theme id 0 selects the light dialog style.
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme()
                == 0;

        Dialog.Builder builder = new SimpleDialog.Builder(isLightTheme ?
                R.style.SimpleDialogLight : R.style.SimpleDialog) {

            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only the rating layout has the bar, so edRating is bound only in mode 1.
                if (mode==1) {
                    edRating = (RatingBar) dialog.findViewById(R.id.setRating);
                    addListenerOnRatingBar();
                }
            }

            public void onPositiveActionClicked(DialogFragment fragment) {
                EditText et_comment = (EditText) fragment.getDialog().findViewById(R.id.txtComment);

                String txt = et_comment.getText().toString().trim();
                super.onPositiveActionClicked(fragment);
                if (mode==0) {
                    // The dialog closes before validation; an empty text shows an error dialog and
                    // nothing is sent.
                    fragment.dismiss();

                    if (confirmData(txt)) {
                        addStationComment(txt);
                    }

                } else if (mode==1){
                    // The star count is read before the dialog is dismissed and is rounded, so a
                    // half star rounds up.
                    int star = Math.round(edRating.getRating());
                    fragment.dismiss();

                    if (confirmData(txt)) {
                        addStationRating(txt, star);
                    }
                }
            }

            public void onNegativeActionClicked(DialogFragment fragment) {
                Toast.makeText(MainActivity.mThis, "Cancelled", Toast.LENGTH_SHORT).show();
                super.onNegativeActionClicked(fragment);
            }

        };

        if (mode==0) {
            builder.title("Add Comments")
                    .positiveAction("Add Comment")
                    .negativeAction("CANCEL")
                    .contentView(R.layout.layout_dialog_custom);
        } else if (mode==1) {
            builder.title("Add Rating")
                    .positiveAction("Add Rating")
                    .negativeAction("CANCEL")
                    .contentView(R.layout.layout_dialog_rating);
        }

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(MainActivity.mFragmentManager, null);

    }

    /**
     * Only emptiness is checked, and the caller trims first, so "   " is rejected as well.
     */
    private boolean confirmData(String txt) {
        if (txt.length() == 0) {
            MainActivity.mThis.setDialogInfo(getActivity(),"Error","Please fill Comments ");
            return false;
        }
        return true;
    }


    /**
     * Posts the rating on a new thread; the star count goes as a string, so 4 is sent as "4". The
     * reply codes match addStationLike's.
     */
    private void addStationRating(final String txtComment, final int star) {
        showProgress("Please Wait ...");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Core.getInstance().addRating(GlobalParameter.currentStation.getId(), CacheEngine.mUser.getId(), txtComment, ""+star, new BasicAsyncCallback() {
                    public void onComplete(String[] resp, Object state) {
                        if (resp[0].equals("1")) {
                            update(1);
                            return;
                        }

                        update(2);
                    }

                    public void onException(Exception e, Object state) {
                        e.printStackTrace();
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Posts the trimmed comment on a new thread; the reply "1" gives code 1 and anything else code
     * 2.
     */
    private void addStationComment(final String txtComment) {
        showProgress("Please Wait ...");

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Core.getInstance().addComment(GlobalParameter.currentStation.getId(), CacheEngine.mUser.getId(), txtComment.trim(), new BasicAsyncCallback() {
                    public void onComplete(String[] resp, Object state) {
                        if (resp[0].equals("1")) {
                            update(1);
                            return;
                        }

                        update(2);
                    }

                    public void onException(Exception e, Object state) {
                        e.printStackTrace();
                    }
                });
            }
        });
        t.start();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        face = Typeface.createFromAsset(MainActivity.mThis.getAssets(), "fonts/patua.ttf");
        rootView = inflater.inflate(R.layout.fragment_live, container, false);
        TimeZone tz = TimeZone.getDefault();

        Calendar cal = GregorianCalendar.getInstance(tz);
        // For a zone seven hours ahead of UTC this is 25,200,000 ms.
        offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        MainActivity.mlog.i("masuk create view live", "OK");
        LinearLayout mPanel = (LinearLayout) rootView.findViewById(R.id.stationPanel);

        CacheEngine.loadStations();

        if (GlobalParameter.currentStation==null) {
            mPanel.setVisibility(View.INVISIBLE);
        } else {
            // The menu must exist first, since updateUI sets the play icon on iconPlay.
            createFloatingMenu();
            rootView = updateUI();
        }

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * Fills the comments, ratings and tweets tabs from the station's details, with their pages
     * counted from the start, then refreshes whichever tab adapters already exist.
     */
    private void setAllAdapterList() {
        Station station = GlobalParameter.currentStation;
        comments.clear();
        ratings.clear();
        tws.clear();
        page1 = 1;
        page2 = 1;
        page3 = 1;
        bolehLoadMore1 = true;
        bolehLoadMore2 = true;
        bolehLoadMore3 = true;
        // The station's items are added one by one into the shared lists, so later paging appends
        // to these lists and leaves the station's own collections alone.
        if (station.getUserComments() != null) {
            for (Comment c : station.getUserComments()) comments.add(c);
        }
        if (station.getUserRatings() != null) {
            for (Rating r : station.getUserRatings()) ratings.add(r);
        }
        if (station.getTwTimelines() != null) {
            for (TwTimelines t : station.getTwTimelines()) tws.add(t);
        }
        if (commentsTab != null && commentsTab.getAdapter() != null) commentsTab.getAdapter().notifyDataSetChanged();
        if (ratingsTab != null && ratingsTab.getAdapter() != null) ratingsTab.getAdapter().notifyDataSetChanged();
        if (twitterTab != null && twitterTab.getAdapter() != null) twitterTab.getAdapter().notifyDataSetChanged();
    }

    /**
     * Update now playing information
     */
    public void updateNowPlaying(String s) {
        // Both radioPlaying and currentStation must be non-null; these log lines already read both
        // ids.
        MainActivity.mlog.i(className, "NOWPLAYING ID RADIO PLAYING apakah sama "+GlobalParameter.radioPlaying.getId().equals(GlobalParameter.currentStation.getId()));
        MainActivity.mlog.i(className, "NOWPLAYING ID RADIO PLAYING "+GlobalParameter.radioPlaying.getId()+" CURRENT STATION "+GlobalParameter.currentStation.getId());
        // A title is taken only when the playing station is the one on screen; a title for station
        // A while B is shown is dropped.
        if (s!=null && GlobalParameter.radioPlaying.getId().equals(GlobalParameter.currentStation.getId())) {
            String s1=s.trim();
            GlobalParameter.currentStation.setNow_playing(s1);
            GlobalParameter.radioPlaying.setNow_playing(s1);
            // The same title is stored on both objects, then saved through CacheEngine, and code
            // 96 redraws the line on the UI thread.
            CacheEngine.updateStation(GlobalParameter.currentStation);
            updateHandler(96);
        }
    }

    /**
     * Get the lyrics of the current playing song
     */
    public void getLirik() {
        // Looks up lyrics by the current now-playing text. The first match goes to currentSong and
        // opens LirikActivity; no match, a null result or an error shows a toast and hides the
        // lyrics link.
        showProgress("Please wait..");
        Thread t = new Thread(new Runnable() {
            public void run() {
                Core.getInstance().getLirik(GlobalParameter.currentStation.getNow_playing() ,new BasicAsyncCallback() {
                    public void onComplete(Object[] resp, Object state) {
                        Song[] songs = (Song[]) resp;
                        if (songs != null) {
                            if (songs.length > 0) {
                                currentSong=songs[0];
                                updateHandler(13);
                            } else {
                                updateHandler(12);
                            }
                        } else {
                            updateHandler(12);
                        }
                    }
                    @Override
                    public void onException(Exception e, Object state) {
                        e.printStackTrace();
                        updateHandler(12);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Show the lyrics in popup window
     */
    private void showLirik(Song lagu) {

        // Shows a song's lyrics HTML in a WebView inside an alert dialog titled with the
        // capitalized title and artist.
        Context mContext = MainActivity.mThis;

        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

        alert.setTitle(Tools.capitalize(lagu.getJudul()+" "+lagu.getArtist(),null));

        final WebView wv = new WebView(mContext);

        wv.loadData(lagu.getLirik(),  "text/html", "UTF-8");
        wv.setWebViewClient(new MyWebViewClient());
        alert.setView(wv);
        alert.setIcon(R.drawable.ic_launcher);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
            }
        });

        alert.show();
    }

    /**
     * Returning false lets the WebView itself load any link tapped inside the lyrics instead of
     * handing it to another app.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    /**
    * Opens dialog to pick file
     */
    public void openFile() {
        // Opens the file picker with request code 111, which is also the update code that starts
        // recording. Only names ending in .mp3 are listed, hidden files included and directories
        // unfiltered.
        new MaterialFilePicker()
                .withActivity(MainActivity.mThis)
                .withRequestCode(111)
                .withFilter(Pattern.compile(".*\\.mp3$"))
                .withFilterDirectories(false)
                .withHiddenFiles(true)
                .start();
    }

    /**
     * Continue recording after returning from the file picker
     */
    public void backToFilePicker() {
        // Code 111 runs startRecording on the UI thread, now with outputFile set.
        updateHandler(111);
    }

    /**
     * Stop recording session
     */
    public void stopRecording() {
        String done = "File Rekaman Audio Tersimpan dengan sukses";
        if (myAudioRecorder != null) {
            // A MediaRecorder is stopped before release. stop throws when the recorder never
            // started or took no audio yet, and then nothing was saved. The field is cleared so
            // the next start builds a new recorder.
            try {
                myAudioRecorder.stop();
            } catch (RuntimeException e) {
                done = "Error recording ";
            }
            myAudioRecorder.release();
            myAudioRecorder = null;
        }

        // After any stop the button returns to its start image, the timer reads zero, and
        // outputFile is cleared, so the next start opens the picker again. Clearing isRecording
        // also ends the counter thread's loop.
        isRecording = false;
        btnStartRecord.setImageResource(R.drawable.btnstart);
        btnStartRecord.setVisibility(View.VISIBLE);
        mTimerRecord.setVisibility(View.VISIBLE);
        mTimerRecord.setText("00:00:00");
        mTimerRecord.invalidate();
        outputFile = null;
        CacheEngine.refreshSong();

        setDialogDone("Info", done);
    }

    /**
     * Plain informational dialog; its OK and cancel handlers do nothing beyond closing it.
     */
    private void setDialogDone(String title,String toSet) {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(MainActivity.mThis);
        dialog.setTitle(title);
        dialog.setMessage(toSet);
        dialog.setIcon(R.drawable.ic_launcher);

        dialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    /**
     * Update the recording counter
     */
    private void updateTextView() {
        // Called about every 10 ms by the counter thread, but acts at most every 500 ms: each pass
        // flips togle and the visibility of the button and timer, so they blink 500 ms on and 500
        // ms off while the text advances.
        if (System.currentTimeMillis()-onoff>=500) {
            onoff = System.currentTimeMillis();
            if (togle == 0) {
                togle = 1;
                btnStartRecord.setVisibility(View.GONE);
                mTimerRecord.setVisibility(View.GONE);
            } else {
                togle = 0;
                btnStartRecord.setVisibility(View.VISIBLE);
                mTimerRecord.setVisibility(View.VISIBLE);
            }
            mTimerRecord.setText("Rec " + getElapsedTimeHoursMinutesSecondsString());
        }
    }

    /**
     * Helper method to get the current recording time
     */
    public String getElapsedTimeHoursMinutesSecondsString() {
        // Splits elapsed time into two-digit parts: 3,725,000 ms is 3725 s, which gives 01:02:05.
        long elapsedTime = System.currentTimeMillis() - startTS;

        // Builds the format "%02d" from the width 2.
        String format = String
                .format("%%0%dd", 2);
        elapsedTime = elapsedTime / 1000;
        String seconds = String.format(format, elapsedTime % 60);
        String minutes = String.format(format, (elapsedTime % 3600) / 60);
        String hours = String.format(format, elapsedTime / 3600);

        return hours + ":" + minutes + ":" + seconds;
    }

    /**
     * Copies the playing stream straight into the output file for a few seconds
     */
    public void startRecordingFail() {
        // Without a target file this only opens the picker. With one, it reads the playing
        // stream's raw bytes into that file on the calling thread.
        if (outputFile == null) {
            openFile();
        } else {
            try {
                // Allowing everything in StrictMode lets the stream be opened and read on the UI
                // thread without a NetworkOnMainThreadException.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                MainActivity.mlog.i(className,"RECORD STREAM 0 "+GlobalParameter.radioPlaying.getUrl());
                URL url = new URL(GlobalParameter.radioPlaying.getUrl());

                InputStream is  = url.openStream();
                MainActivity.mlog.i(className,"RECORD STREAM 1");
                OutputStream outstream = new FileOutputStream(new File(outputFile));
                byte buffer[] = new byte[4096];
                int len;
                long t = System.currentTimeMillis();
                isRecording = true;
                MainActivity.mlog.i(className,"RECORD STREAM 2");
                // Copies 4096-byte chunks until the stream ends or 5000 ms have passed; the time
                // is checked after each read, so one chunk may land past the limit.
                while((len = is.read(buffer)) > 0 && System.currentTimeMillis()-t <= 5000) {
                    outstream.write(buffer,0, len);
                }
                MainActivity.mlog.i(className,"RECORD STREAM 3");
                outstream.close();
                is.close();
                MainActivity.mlog.i(className,"RECORD STREAM 4");
                isRecording = false;
                btnStartRecord.setVisibility(View.VISIBLE);
                mTimerRecord.setVisibility(View.VISIBLE);
                outputFile = null;
                setDialogDone("Info", "File Rekaman Audio Tersimpan dengan sukses");

            } catch (Exception e) {
                MainActivity.mlog.i(className,"RECORD STREAM ERROR ");
                e.printStackTrace();
                setDialogDone("Info", "Error recording ");
                isRecording = false;
                btnStartRecord.setVisibility(View.VISIBLE);
                mTimerRecord.setVisibility(View.VISIBLE);
                outputFile = null;
            }
        }
    }

    /**
     * Begin recording audio
     */
    public void startRecording() {
        // Records from the microphone into outputFile. Without a target it opens the picker;
        // update code 111 later calls this again with the chosen path.
        if (outputFile == null) {
            openFile();
        } else {
            // Timestamp of year, month, day, 12-hour hour, minutes and seconds for a generated
            // file name.
            String tformat = ""+ android.text.format.DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance().getTime());
            // A path without ".mp3" is treated as a folder and gets a diradio_ file name with the
            // timestamp; a picked .mp3 path is used as it is and overwritten.
            if (outputFile.indexOf(".mp3") < 0) {
                outputFile = outputFile + "/diradio_"+tformat+".mp3";
            }
            myAudioRecorder = new MediaRecorder();
            // The file holds MPEG-4 container audio with AAC encoding from the microphone,
            // whatever its extension.
            myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            myAudioRecorder.setOutputFile(outputFile);
            myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            try {
                // prepare must succeed before start; either throwing sends control to
                // stopRecording, which releases the recorder and shows the error dialog.
                myAudioRecorder.prepare();
                myAudioRecorder.start();
                isRecording = true;
                btnStartRecord.setImageResource(R.drawable.btnrecord);
                startTS = System.currentTimeMillis();
                // Ticks every 10 ms while isRecording is true, posting updateTextView to the UI
                // thread; after the loop it leaves the button and timer visible in case a blink
                // had hidden them.
                counterThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            while (isRecording) {
                                Thread.sleep(10);
                                MainActivity.mThis.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        updateTextView();
                                    }
                                });
                            }
                            MainActivity.mThis.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    btnStartRecord.setVisibility(View.VISIBLE);
                                    mTimerRecord.setVisibility(View.VISIBLE);
                                }
                            });
                        } catch (InterruptedException e) {
                        }
                    }
                };
                //Runs the Thread
                counterThread.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
                stopRecording();
            }
        }
    }

    /**
     * Binds the header, play and record controls, the pager with its three tabs and the collapsing
     * header to GlobalParameter.currentStation, and returns rootView. It runs from onCreateView
     * and again on code 5, rebuilding the pager adapter each time.
     */
    public View updateUI() {
        Station station = GlobalParameter.currentStation;

        mTxtStCaption = (TextView) rootView.findViewById(R.id.stationCaption);
        mTimerRecord = (TextView) rootView.findViewById(R.id.timerRecord);
        btnStartRecord = (ImageView) rootView.findViewById(R.id.startRecord);

        // Keeps the record controls visible when the screen is rebuilt during a recording.
        if (isRecording == true) {
            MainActivity.mlog.i(className, "ISRECORDING masuk cui");
            btnStartRecord.setVisibility(View.VISIBLE);
            mTimerRecord.setVisibility(View.VISIBLE);
        }

        if (isRecording == false) {
            btnStartRecord.setImageResource(R.drawable.btnstart);
        }
        // One button toggles between startRecording and stopRecording according to isRecording.
        btnStartRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording == false) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });

        TextView mTxtStSubTitle = (TextView) rootView.findViewById(R.id.stationSubTitle);
        TextView likeView = (TextView) rootView.findViewById(R.id.stationLikes);
        TextView commentView = (TextView) rootView.findViewById(R.id.stationComments);
        TextView ratingView = (TextView) rootView.findViewById(R.id.stationRating);

        mTxtStCaption.setTypeface(face);

        if (face==null) {
            face = Typeface.createFromAsset(MainActivity.mThis.getAssets(), "fonts/patua.ttf");
        }
        mTxtStSubTitle.setTypeface(face);

        mShowLirik=(TextView) rootView.findViewById(R.id.showlirik);
        mShowLirik.setTypeface(face);

        mTopbar=(LinearLayout) rootView.findViewById(R.id.topbar);

        mPlayInfo= (TextView) rootView.findViewById(R.id.playInfo);
        mPlayInfo.setTypeface(face);
        mPlayInfo.setText(station.getCaption()+" Now Playing : ....");

        // An empty title leaves only the placeholder line and hides the lyrics link;
        // setSelected(true) is what lets a marquee TextView scroll.
        if (station.getNow_playing() != null && !station.getNow_playing().equals("")) {
            mPlayInfo.setText("Now Playing : " + station.getNow_playing() +" ...         "+ station.getNow_playing());
            mPlayInfo.setSelected(true);
            mPlayInfo.setVisibility(View.VISIBLE);
            mShowLirik.setVisibility(View.VISIBLE);
        } else {
            mPlayInfo.setVisibility(View.VISIBLE);
            mShowLirik.setVisibility(View.GONE);
        }

        mShowLirik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLirik();
            }
        });

        mStAvatar = (ImageView) rootView.findViewById(R.id.stationAvatar);
        mPlayButton = (ImageView) rootView.findViewById(R.id.stationPlayButton);
        // Same start and stop flow as playClickListener, except that the state is taken from
        // CacheEngine.isPlaying instead of boolMusicPlaying.
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CacheEngine.isPlaying()) {
                    iconPlay.setImageResource(R.drawable.ic_paused_floating);
                    mPlayButton.setImageResource(R.drawable.music_paused);
                    GlobalParameter.radioPlaying = GlobalParameter.currentStation;
                    if (MainActivity.mFragmentRec!=null) {
                        MainActivity.mFragmentRec.stopFromOutside();
                        for (int i = 0; !FragmentReclist.mediastop && i < 100; i++) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The same player choice as in playClickListener: aac, or mp3 off the fixed
                    // stream host, goes to playAAC; the rest goes to playAudio.
                    if (GlobalParameter.currentStation.getType().equals("aac") || (GlobalParameter.currentStation.getType().equals("mp3") && GlobalParameter.currentStation.getUrl().indexOf("http://stream.example") < 0) ) {
                        stopMyPlayService();
                        MainActivity.mThis.playAAC(GlobalParameter.currentStation.getUrl());
                    } else {
                        playAudio();
                    }
                    boolMusicPlaying = true;

                    // Recording is offered only to a signed-in user, and only if CacheEngine
                    // reports playback right after the start.
                    if (CacheEngine.mUser != null && CacheEngine.isPlaying()) {
                        btnStartRecord.setVisibility(View.VISIBLE);
                        mTimerRecord.setVisibility(View.VISIBLE);
                    } else {
                        btnStartRecord.setVisibility(View.GONE);
                        mTimerRecord.setVisibility(View.GONE);
                    }
                } else if (CacheEngine.isPlaying()) {
                    mPlayButton.setImageResource(R.drawable.music_play);
                    iconPlay.setImageResource(R.drawable.ic_play_floating);
                    stopMyPlayService();
                    boolMusicPlaying = false;

                    // boolMusicPlaying has just been cleared, so the recording controls are
                    // hidden.
                    if (CacheEngine.mUser != null && boolMusicPlaying == true) {
                        btnStartRecord.setVisibility(View.VISIBLE);
                        mTimerRecord.setVisibility(View.VISIBLE);
                    } else {
                        btnStartRecord.setVisibility(View.GONE);
                        mTimerRecord.setVisibility(View.GONE);
                    }
                }
            }
        });

        mHeaderPanel = (RelativeLayout) rootView.findViewById(R.id.stationHeaderPanel);


        // Avatar loads through Glide with rounded corners; a failed load shows placeholder_avatar.
        Transformation<Bitmap> transformation = new RoundedCornersTransformation(MainActivity.mThis, 10, 2);
        Glide.with(MainActivity.mThis).load(station.getImage_url()).error(R.drawable.placeholder_avatar).bitmapTransform(transformation).into(mStAvatar);
        mTxtStSubTitle.setText(station.getCity());
        mTxtStCaption.setText(station.getCaption());
        mTxtStCaption.setSingleLine(false);

        likeView.setText("" + station.getLikes());
        commentView.setText("" + station.getComments());
        ratingView.setText("" + station.getRating());

        // The lists are refilled before the new pager adapter is created.
        setAllAdapterList();

        // Icons follow CacheEngine.isPlaying, so a rebuild during playback shows the pause images.
        if (CacheEngine.isPlaying()) {
            iconPlay.setImageResource(R.drawable.ic_paused_floating);
            mPlayButton.setImageResource(R.drawable.music_paused);
        } else {
            iconPlay.setImageResource(R.drawable.ic_play_floating);
            mPlayButton.setImageResource(R.drawable.music_play);
        }

        seekBar = (SeekBar) rootView.findViewById(R.id.SeekBar01);
        // The seek bar stays hidden, though updateUI(Intent) still sets its range and position and
        // setListeners attaches this fragment to it.
        seekBar.setVisibility(View.GONE);

        ViewCompat.setElevation(rootView.findViewById(R.id.header),MainActivity.mThis.getResources().getDimension(R.dimen.toolbar_elevation));

        mPagerAdapter = null;
        MainActivity.mlog.i("masuk create pagetAdapter", "OK");

        // A new adapter each run creates fresh tab fragments and reassigns commentsTab, ratingsTab
        // and twitterTab.
        mPagerAdapter = new NavigationAdapter(MainActivity.mThis.getSupportFragmentManager());

        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        mOverlayView = rootView.findViewById(R.id.overlay);
        mFlexibleSpaceHeight = MainActivity.mThis.getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        mTabHeight = MainActivity.mThis.getResources().getDimensionPixelSize(R.dimen.tab_height);
        pagerWraper = (FrameLayout) rootView.findViewById(R.id.pager_wrapper);
        // Top padding of the full header height makes the pager content start below the header.
        pagerWraper.setPadding(0, mFlexibleSpaceHeight, 0, 0);
        // slidingTabLayout later gets a top margin of mFlexibleSpaceHeight minus mTabHeight, so
        // with 240 and 48 px the strip starts at 192 px, on the header's lower edge.
        slidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);

        // Theme colors must be strings Color.parseColor accepts, such as #RRGGBB, or parsing
        // throws IllegalArgumentException.
        if (CacheEngine.mTheme!=null && CacheEngine.mTheme.getId()>0) {
            mTopbar.setBackgroundColor(Color.parseColor(CacheEngine.mTheme.getSecColor()));
            slidingTabLayout.setBgColor(Color.parseColor(CacheEngine.mTheme.getSecColor()));
        }
        slidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        slidingTabLayout.setSelectedIndicatorColors(MainActivity.mThis.getResources().getColor(R.color.accent));
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(mPager);

        ((FrameLayout.LayoutParams) slidingTabLayout.getLayoutParams()).topMargin = mFlexibleSpaceHeight - mTabHeight;

        // Refresh the lists shown in the tabs
        if (commentsTab != null && commentsTab.getAdapter()!=null) {
            commentsTab.getAdapter().notifyDataSetChanged();
        }

        if (ratingsTab != null && ratingsTab.getAdapter()!=null) {
            ratingsTab.getAdapter().notifyDataSetChanged();
        }

        if (twitterTab != null && twitterTab.getAdapter()!=null) {
            twitterTab.getAdapter().notifyDataSetChanged();
        }

        // The touch slop is the minimum horizontal travel that may count as a tab swipe; the
        // maximum fling velocity caps the velocity fed to the fling.
        vc = ViewConfiguration.get(getActivity());
        mSlop = vc.getScaledTouchSlop();
        mMaximumVelocity = vc.getScaledMaximumFlingVelocity();

        mInterceptionLayout = (TouchInterceptionFrameLayout) rootView.findViewById(R.id.container);
        mInterceptionLayout.setScrollInterceptionListener(mInterceptionListener);

        mScroller = new OverScroller(MainActivity.mThis.getApplicationContext());

        // Runs after layout, when rootView has a height. The layout is made taller by both header
        // sizes so it still fills the screen when moved up: a 1000 px root with 240 and 48 gives
        // 1288 px, and at -192 its bottom sits at 1096.
        ScrollUtils.addOnGlobalLayoutListener(mInterceptionLayout, new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInterceptionLayout.getLayoutParams();
                lp.height = getScreenHeight() + mFlexibleSpaceHeight + mTabHeight;
                mInterceptionLayout.requestLayout();
                updateFlexibleSpace();
            }
        });


        try {
            // The service intent used by playAudio and stopMyPlayService, and the broadcast intent
            // that carries seek positions, are stored on MainActivity.
            MainActivity.mThis.setMServiceIntent(new Intent(MainActivity.mThis, myPlayServices.class));
            MainActivity.mThis.setMIntent(new Intent(BROADCAST_SEEKBAR));

            setListeners();

        } catch (Exception e) {
            e.printStackTrace();
        }

        MainActivity.mThis.goTracker(className);

        // If the station on screen is the one playing, its stored now-playing text is copied over
        // and shown through code 96.
        if (GlobalParameter.radioPlaying!=null && GlobalParameter.radioPlaying.getId().equals(GlobalParameter.currentStation.getId())) {
            GlobalParameter.currentStation.setNow_playing(GlobalParameter.radioPlaying.getNow_playing());
            CacheEngine.updateStation(GlobalParameter.currentStation);
            updateHandler(96);
        }

        return rootView;
    }

    /**
     * rootView's measured height; it is 0 before the first layout pass.
     */
    protected int getScreenHeight() {
        return rootView.getHeight();
    }

    /**
     * Sets the icons for playing (code 99) or stopped (code 98) via the handler, so it may be
     * called from any thread.
     */
    public void iconPlayStop(boolean play) {
        if (play) {
            updateHandler(99);
        } else {
            updateHandler(98);
        }
    }

    /**
     * Informational dialog used for the dead-station report result; its OK handler does nothing.
     */
    private void setDialogInfo(String title,String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.mThis);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIcon(R.drawable.ic_launcher);
        dialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (success) {
                }
            }
        });
        dialog.show();
    }

    /**
     * The Core callbacks call this directly from whatever thread delivers them, others go through
     * updateHandler; either way the code runs in runOnUiThread.
     */
    private void update(final int code) {
        // Runs a result code on the UI thread; nothing happens while the fragment is detached. 0
        // closes progress. 1 shows a success toast and reloads details. 2 shows the "already"
        // toast. 3 and 4 report the dead-station result. 5 rebuilds the UI. 9 opens ProfilePopup.
        // 10 closes progress. 12 means no lyrics. 13 opens LirikActivity. 95 shows buffering. 96
        // refreshes now playing. 98 and 99 set the stopped and playing icons, as 323 and 313 do. 111 starts
        // recording. Other codes do nothing.
        if (getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    switch (code) {
                        case 0:
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            break;
                        // The success path reloads the station from the server; updateDetails then
                        // ends in code 5, which rebuilds the UI with the new counts.
                        case 1:
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(MainActivity.mThis.getApplicationContext(), "Successfull", Toast.LENGTH_LONG).show();
                            updateDetails();
                            break;
                        case 2:
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(MainActivity.mThis.getApplicationContext(), "Already add like previously", Toast.LENGTH_LONG).show();
                            break;
                        // success and isTimerOn are set before setDialogInfo builds its dialog.
                        case 3:
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            isTimerOn = false;
                            success = true;
                            setDialogInfo("Info", "Report Not Active Radio sukses. Kami akan mereview nya terlebih dahulu. Terima kasih");
                            break;
                        case 4:
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            isTimerOn = false;
                            success = false;
                            setDialogInfo("Info", "Report Not Active Radio Failed.");
                            break;
                        case 5:
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            updateUI();
                            break;
                        case 9:
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Intent profileIntent = new Intent(getActivity(), ProfilePopup.class);
                            profileIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(profileIntent);
                            break;
                        case 10:
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            break;
                        case 12:
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(MainActivity.mThis.getApplicationContext(), "Lirik tidak ditemukan", Toast.LENGTH_LONG).show();
                            mShowLirik.setVisibility(View.GONE);
                            break;
                        // LirikActivity opens only when getLirik has stored a song.
                        case 13:
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (currentSong!=null) {
                                Intent lirikIntent = new Intent(getActivity(), LirikActivity.class);
                                lirikIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(lirikIntent);
                            }

                            break;
                        case 95:
                            BufferDialogue();
                            break;
                        // The title is repeated six times in one scrolling line.
                        case 96:
                            if (GlobalParameter.currentStation.getNow_playing() != null && !GlobalParameter.currentStation.getNow_playing().equals("")) {
                                mPlayInfo.setVisibility(View.VISIBLE);
                                mShowLirik.setVisibility(View.VISIBLE);
                                mPlayInfo.setText("Now Playing : " + GlobalParameter.currentStation.getNow_playing() +" ... "+
                                        GlobalParameter.currentStation.getNow_playing() +" ... "+
                                        GlobalParameter.currentStation.getNow_playing() +" ... "+
                                        GlobalParameter.currentStation.getNow_playing() +" ... "+
                                        GlobalParameter.currentStation.getNow_playing() +" ... "+
                                        GlobalParameter.currentStation.getNow_playing());
                                mPlayInfo.setSelected(true);
                            } else {
                                mPlayInfo.setVisibility(View.VISIBLE);
                                mShowLirik.setVisibility(View.GONE);
                            }
                            break;
                        case 313:
                            updateUIStart();
                            break;
                        case 323:
                            updateUIStop();
                            break;
                        case 98:
                            if (pdBuff != null) {
                                pdBuff.dismiss();
                            }
                            boolMusicPlaying = false;
                            iconPlay.setImageResource(R.drawable.ic_play_floating);
                            mPlayButton.setImageResource(R.drawable.music_play);
                            break;
                        case 99:
                            if (pdBuff != null) {
                                pdBuff.dismiss();
                            }
                            boolMusicPlaying = true;
                            iconPlay.setImageResource(R.drawable.ic_paused_floating);
                            mPlayButton.setImageResource(R.drawable.music_paused);
                            break;
                        case 111:
                            startRecording();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }


    /**
     * Fetches the current station again on a new thread; a non-empty result replaces
     * GlobalParameter.currentStation, is saved through CacheEngine, refreshes the popular list and
     * rebuilds the UI with code 5.
     */
    private void updateDetails() {
        if (GlobalParameter.currentStation!=null) {
            showProgress("Please Wait...");
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    Core.getInstance().getDetailStation(GlobalParameter.currentStation.getId(), new BasicAsyncCallback() {
                        public void onComplete(Object[] resp, Object state) {
                            Station[] stations = (Station[]) resp;
                            if (stations!=null && stations.length>0) {
                                GlobalParameter.currentStation = stations[0];
                                CacheEngine.updateStation(GlobalParameter.currentStation);
                                MainActivity.mFragmentPopular.updatePopular();
                                update(5);
                            }
                        }
                        public void onException(Exception e, Object state) {
                            e.printStackTrace();
                        }
                    });
                }
            });
            t.start();
        }
    }

    /**
     * Posts the code to m_handler, which runs it through update on the handler's looper in a later
     * pass of the loop, even when the caller is already on that thread.
     */
    private void updateHandler(final int flag) {
        Message message = m_handler.obtainMessage(flag);
        MainActivity.mlog.i(className, "sending message="+message);
        m_handler.sendMessage(message);
    }

    /**
     * Created with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that builds the fragment.
     */
    private final Handler m_handler = new Handler() {
        public void handleMessage(Message message) {
            MainActivity.mlog.i(className, "retrieve message=" + message);
            update(message.what);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment never gets onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setVisible(true);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        android.widget.EditText ed=(android.widget.EditText) searchView.findViewById(R.id.search_src_text);
        ed.setHintTextColor(MainActivity.mThis.getResources().getColor(R.color.nliveo_white));
        ed.setTextColor(MainActivity.mThis.getResources().getColor(R.color.nliveo_white));
        if (CacheEngine.mTheme!=null && CacheEngine.mTheme.getId()>0) {
            Drawable icMenu = menuItem.getIcon();
            icMenu.setColorFilter(Color.parseColor(CacheEngine.mTheme.getTextColor()), PorterDuff.Mode.SRC_ATOP);
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(Color.parseColor(CacheEngine.mTheme.getTextColor()), PorterDuff.Mode.SRC_ATOP);
            MainActivity.mThis.getSupportActionBar().setHomeAsUpIndicator(upArrow);

            ed.setHintTextColor(Color.parseColor(CacheEngine.mTheme.getTextColor()));
            ed.setTextColor(Color.parseColor(CacheEngine.mTheme.getTextColor()));
        }
        searchView.setOnQueryTextListener(onQuerySearchView);
        mSearchCheck = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so this fragment consumes all option selections.
        switch (item.getItemId()) {
            case R.id.menu_search:
                mSearchCheck = true;
                break;
        }
        return true;
    }

    /**
     * Opens GlobalParameter.PLAYSTORE in whatever app handles ACTION_VIEW for that URI.
     */
    private void goToPlayStore() {
        Uri marketUri = Uri.parse(GlobalParameter.PLAYSTORE);
        startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
    }

    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {

        // Returning false keeps the SearchView's default behavior after goSearch has run.
        @Override
        public boolean onQueryTextSubmit(String query) {
            goSearch(query);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (mSearchCheck) {
            }
            return false;
        }
    };

    /**
     * Hides the floating menu and primes FragmentSearch's static fields before MainActivity
     * switches to the search screen.
     */
    public void goSearch(String query) {
        hideFloatingMenu();
        FragmentSearch.textToSearch=query;
        FragmentSearch.needUpdate=true;
        FragmentSearch.isLoading=false;
        MainActivity.mThis.goSearch(query);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.mThis.applyTheme();
        initTheme();
    }

    /**
     * Init theme background images
     */
    public void initTheme() {
        // Loads theme image Bg1 as the pager background at screen size and Bg3 as the header
        // background. Any exception, such as a null CacheEngine.mTheme in the log line, is
        // swallowed and leaves the backgrounds unchanged.
        try {
            MainActivity.mlog.i(className, "INIT THEME " + CacheEngine.mTheme.getBg3());
            int sizeInDP = 214;
            // The header target height is 214 dp converted to pixels: 428 px on a screen with
            // density 2.0.
            int marginInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDP, getResources()
                    .getDisplayMetrics());

            if (pagerWraper != null) {
                Glide.with(this).load(CacheEngine.mTheme.getBg1()).asBitmap().into(new SimpleTarget<Bitmap>(MainActivity.screenW, MainActivity.screenH) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Drawable drawable = new BitmapDrawable(resource);
                        // setBackground needs API 16, so older devices keep their current
                        // background.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            pagerWraper.setBackground(drawable);
                        }
                    }
                });
                Glide.with(this).load(CacheEngine.mTheme.getBg3()).asBitmap().into(new SimpleTarget<Bitmap>(MainActivity.screenW, marginInDp) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Drawable drawable = new BitmapDrawable(resource);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            mHeaderPanel.setBackground(drawable);
                        }
                    }
                });
            }
        } catch (Exception e1) {
        }
    }


    /**
     * Applies a progress update from the player service: the "counter", "mediamax" and
     * "song_ended" extras are integer strings; a missing or non-numeric one makes parseInt throw
     * NumberFormatException.
     */
    public void updateUI(Intent serviceIntent) {

        String counter = serviceIntent.getStringExtra("counter");
        String mediamax = serviceIntent.getStringExtra("mediamax");
        String strSongEnded = serviceIntent.getStringExtra("song_ended");

        int seekProgress = Integer.parseInt(counter);
        seekMax = Integer.parseInt(mediamax);
        songEnded=Integer.parseInt(strSongEnded);

        seekBar.setMax(seekMax);
        seekBar.setProgress(seekProgress);

        // A song_ended of 1 sets the same icons as the playing state.
        if (songEnded==1) {
            mPlayButton.setImageResource(R.drawable.music_paused);
            iconPlay.setImageResource(R.drawable.ic_paused_floating);
        }

    }

    private void setListeners() {
        // Seek changes made by the user are forwarded in onProgressChanged.
        seekBar.setOnSeekBarChangeListener(this);
    }
    /**
     * The result goes to isOnline, which playAudio reads right after calling this.
     */
    private void checkConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) MainActivity.mThis.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Network types 0 and 1 are TYPE_MOBILE and TYPE_WIFI. Either one connected or connecting
        // counts as online; a type the device lacks has no info.
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting())) {
            isOnline = true;
        } else {
            isOnline = false;
        }
        MainActivity.mlog.i(className,"Check Connectivity IsOnline "+isOnline);
    }
    /**
     * Codes 313 and 323 set the playing or stopped icons through the handler.
     */
    public void updateUIPlayStop(boolean aPlay) {
        if (aPlay) {
            updateHandler(313);
        } else {
            updateHandler(323);
        }
    }

    /**
     * Null checks allow calls before updateUI or createFloatingMenu has bound the icons.
     */
    public void updateUIStop() {
        MainActivity.mlog.i(className,"UPDATE UI STOP "+iconPlay+" "+mPlayButton);
        if (iconPlay!=null) {
            iconPlay.setImageResource(R.drawable.ic_play_floating);
        }
        if (mPlayButton!=null) {
            mPlayButton.setImageResource(R.drawable.music_play);
        }
    }

    public void updateUIStart() {
        MainActivity.mlog.i(className,"UPDATE UI START "+iconPlay+" "+mPlayButton);
        if (iconPlay!=null) {
            iconPlay.setImageResource(R.drawable.ic_paused_floating);
        }
        if (mPlayButton!=null) {
            mPlayButton.setImageResource(R.drawable.music_paused);
        }
    }

    /**
     * Stops every playback path: the AAC player, the receivers registered by playAudio, the
     * service, and any recording. It then marks the station not playing and saves the stations.
     * playAudio calls it before each start.
     */
    public void stopMyPlayService() {
        MainActivity.mThis.stopAAC();

        iconPlay.setImageResource(R.drawable.ic_play_floating);
        mPlayButton.setImageResource(R.drawable.music_play);
        boolMusicPlaying = false;

        if (pdBuff!=null) {
            pdBuff.dismiss();
        }

        // The flags guard each unregister, since unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        if (mBroadcastIsRegistered) {
            try {
                MainActivity.mThis.unregisterReceiver(MainActivity.broadcastReceiver);
                mBroadcastIsRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mBufferBroadcastIsRegistered) {
            try {
                MainActivity.mThis.unregisterReceiver(MainActivity.broadcastBufferReceiver);
                mBufferBroadcastIsRegistered = false;
            } catch (Exception e) {
            }
        }

        try {
            MainActivity.mThis.stopService(MainActivity.mThis.getMServiceIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolMusicPlaying = false;

        // Stopping playback also ends an active recording and shows its result dialog.
        if (isRecording) {
            stopRecording();
        }

        GlobalParameter.currentStation.setIsPlay(false);
        CacheEngine.saveStations();
    }



    public void showProgress(String text) {
        // One static dialog serves all progress messages. It is created with the activity that
        // asks and reused while that activity is the one asking.
        if (progressDialog==null || progressDialog.getOwnerActivity()!=getActivity()) {
            progressDialog = new ProgressDialog(getActivity(), R.style.TransparentProgressDialog);
            progressDialog.setOwnerActivity(getActivity());
        }
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(text);
        progressDialog.show();

    }

    /**
     * Starts the myPlayServices service on the current station's URL and type when mobile data or
     * Wi-Fi is up; otherwise shows a network dialog and resets the play icons.
     */
    public void playAudio() {

        MainActivity.mThis.registerRCV();
        MainActivity.mlog.i(className,"CurrentStation "+GlobalParameter.currentStation);
        if (GlobalParameter.currentStation!=null) {
            checkConnectivity();

            if (isOnline) {
                // Clears the previous player and receivers first, so the receivers registered
                // below are not registered twice.
                stopMyPlayService();

                // The type is sent in lower case, so "MP3" and "mp3" reach the service the same
                // way.
                MainActivity.mThis.getMServiceIntent().putExtra("sentAudioLink",GlobalParameter.currentStation.getUrl());
                MainActivity.mThis.getMServiceIntent().putExtra("sentAudioType",GlobalParameter.currentStation.getType().toLowerCase());
                try {
                    mPlayButton.setImageResource(R.drawable.music_paused);
                    iconPlay.setImageResource(R.drawable.ic_paused_floating);
                    boolMusicPlaying=true;
                    MainActivity.mThis.startService(MainActivity.mThis.getMServiceIntent());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.mThis.getApplicationContext(),e.getClass().getName() + " " + e.getMessage(),Toast.LENGTH_LONG).show();
                }

                // Buffering state arrives on the broadcastbuffer action and progress on
                // seekprogress; MainActivity's receivers pass them on to this fragment.
                MainActivity.mThis.registerReceiver(MainActivity.broadcastBufferReceiver, new IntentFilter("com.c19.diradio.broadcastbuffer"));
                MainActivity.mThis.registerReceiver(MainActivity.broadcastReceiver, new IntentFilter("com.c19.diradio.seekprogress"));

                // The flags tell stopMyPlayService which receivers to unregister.
                mBufferBroadcastIsRegistered = true;
                mBroadcastIsRegistered = true;

                GlobalParameter.currentStation.setIsPlay(true);
                CacheEngine.saveStations();
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.mThis).create();
                alertDialog.setTitle("Network Not Connected...");
                alertDialog.setMessage("Please connect to a network and try again");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.setIcon(R.drawable.ic_launcher);
                mPlayButton.setImageResource(R.drawable.music_play);
                iconPlay.setImageResource(R.drawable.ic_play_floating);
                alertDialog.show();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {

        // Only moves made by the user are sent; setProgress calls from updateUI(Intent) report
        // fromUser false, so the service's own progress is not sent back to it.
        if (fromUser) {
            // Read the seek bar progress
            int seekPos = sb.getProgress();

            // Create the intent object to send it to background service
            MainActivity.mThis.getMIntent().putExtra("seekpos", seekPos);
            MainActivity.mThis.sendBroadcast(MainActivity.mThis.getMIntent());
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Pager adapter for the three TITLES tabs, each a ViewPagerTab2RecyclerViewFragment built with
     * its tab index. Positions 0, 1 and 2 are stored in the static commentsTab, ratingsTab and
     * twitterTab that the refresh code uses.
     */
    private static class NavigationAdapter extends CacheFragmentStatePagerAdapter {

        public NavigationAdapter(FragmentManager fm) {
            // Every page is created up front, so commentsTab, ratingsTab and twitterTab exist before the pager asks for
            // them.
            super(fm);
            // initialize pages
            for (int i=0;i<TITLES.length;i++) {
                createItem(i);
            }
        }

        /**
         * Each call builds a new page and overwrites the matching static tab field.
         */
        @Override
        protected Fragment createItem(int position) {
            Fragment f;
            MainActivity.mlog.i(className, "CREATE ITEM "+position);
            switch (position) {
                case 0: {
                    commentsTab = ViewPagerTab2RecyclerViewFragment.newInstance(0);
                    f=commentsTab;
                    break;
                }
                case 1: {
                    ratingsTab = ViewPagerTab2RecyclerViewFragment.newInstance(1);
                    f=ratingsTab;
                    break;
                }
                case 2: {
                    twitterTab = ViewPagerTab2RecyclerViewFragment.newInstance(2);
                    f=twitterTab;
                    break;
                }
                case 3: {
                    f = new ViewPagerTab2GridViewFragment();
                    break;
                }
                default:
                    f = new ViewPagerTab2WebViewFragment();
                    break;
            }
            return f;
        }

        /**
         * The page count and titles both come from TITLES.
         */
        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

    }

    /**
     * Reacts to a buffering state from the service. A missing "buffering" extra counts as 0, and a
     * non-numeric one makes parseInt throw.
     */
    public void showPD(Intent bufferIntent) {
        String bufferValue = bufferIntent.getStringExtra("buffering");

        if (bufferValue == null) {
            bufferValue = "0";
        }

        int bufferIntValue = Integer.parseInt(bufferValue);

        // 0 ends buffering and shows the playing icons, 1 opens the buffering dialog, 2 shows the
        // stopped icons, 313 and 323 set the start and stop icons, and other values do nothing.
        switch (bufferIntValue) {
            case 0:
                if (pdBuff!=null) {
                    pdBuff.dismiss();
                }
                iconPlay.setImageResource(R.drawable.ic_paused_floating);
                mPlayButton.setImageResource(R.drawable.music_paused);
                break;
            case 1:
                BufferDialogue();
                break;
            case 2:
                mPlayButton.setImageResource(R.drawable.music_play);
                iconPlay.setImageResource(R.drawable.ic_play_floating);
                break;
            case 313:
                updateUIStart();
                break;
            case 323:
                updateUIStop();
                break;
            default:
                break;

        }

    }

    /**
     * Opens the buffering dialog; when MainActivity.counterPlayError is above 0 its message starts
     * with "Retry ". Any exception while showing it is swallowed.
     */
    public void BufferDialogue() {
        String prefix="";
        if (MainActivity.counterPlayError>0) {
            prefix="Retry ";
        }
        try {
            pdBuff = ProgressDialog.show(MainActivity.mThis, "Buffering...", prefix+"Connecting to Streaming Server ...", true);
            pdBuff.setCancelable(true);
            // Canceling the dialog stops playback entirely through stopMyPlayService.
            pdBuff.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    stopMyPlayService();
                }
            });
        } catch (Exception e1) {
        }
    }

    /**
     * Code 95 opens the buffering dialog on the UI thread.
     */
    public void showBuffer() {
        updateHandler(95);
    }

    /**
     * Decides which gestures move the collapsing header and moves it. A gesture is left to the
     * pager only when it is not already moving the header and its horizontal travel beats both the
     * touch slop and its vertical travel.
     */
    private TouchInterceptionFrameLayout.TouchInterceptionListener mInterceptionListener = new TouchInterceptionFrameLayout.TouchInterceptionListener() {
        @Override
        public boolean shouldInterceptTouchEvent(MotionEvent ev, boolean moving, float diffX, float diffY) {
            // With a slop of 16, diffX 30 and diffY 5 is a tab swipe and is not intercepted; diffX
            // 5 and diffY -20 passes to the checks below.
            if (mScrolled || !(mSlop < Math.abs(diffX)) || !(Math.abs(diffY) < Math.abs(diffX))) {
                // Vertical scroll is allowed only if this is not horizontal scroll.
                final Scrollable scrollable = getCurrentScrollable();
                // With no current page view, or no R.id.scroll in it, nothing is intercepted.
                if (scrollable == null) {
                    mScrolled = false;
                    return false;
                }

                // If interceptionLayout can move, it should intercept.
                // And once it begins to move, horizontal scroll shouldn't work any longer.

                int flexibleSpace = mFlexibleSpaceHeight - mTabHeight;

                int translationY = (int) ViewHelper.getTranslationY(mInterceptionLayout);
                // A positive diffY drags down and is taken only while the header is partly
                // collapsed (translation below 0); a negative diffY drags up and is taken until
                // the translation reaches -flexibleSpace, -192 when the sizes are 240 and 48.
                boolean scrollingUp = 0 < diffY;
                boolean scrollingDown = diffY < 0;
                if (scrollingUp) {
                    if (translationY < 0) {
                        mScrolled = true;
                        return true;
                    }
                } else if (scrollingDown) {
                    if (-flexibleSpace < translationY) {
                        mScrolled = true;
                        return true;
                    }
                }
            }
            mScrolled = false;
            return false;
        }

        // A new touch stops any running fling, resets or obtains the velocity tracker and records
        // the starting translation.
        @Override
        public void onDownMotionEvent(MotionEvent ev) {
            mActivePointerId = ev.getPointerId(0);
            mScroller.forceFinished(true);
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            } else {
                mVelocityTracker.clear();
            }
            mBaseTranslationY = ViewHelper.getTranslationY(mInterceptionLayout);

            mVelocityTracker.addMovement(ev);
        }

        @Override
        public void onMoveMotionEvent(MotionEvent ev, float diffX, float diffY) {
            // The new translation is the current one plus diffY, passed to getFloat with bounds
            // -flexibleSpace and 0.
            int flexibleSpace = mFlexibleSpaceHeight - mTabHeight;
            float translationY = ScrollUtils.getFloat(
                    ViewHelper.getTranslationY(mInterceptionLayout) + diffY,
                    -flexibleSpace,
                    0);
            // The copy is shifted by how far the layout has moved since the down event, so the
            // tracker measures the finger's travel including the layout's own movement.
            MotionEvent e = MotionEvent.obtainNoHistory(ev);
            e.offsetLocation(0, translationY - mBaseTranslationY);
            mVelocityTracker.addMovement(e);
            updateFlexibleSpace(translationY);
        }

        @Override
        public void onUpOrCancelMotionEvent(MotionEvent ev) {
            mScrolled = false;
            if (mVelocityTracker == null) {
                return;
            }

            // Velocity in pixels per second, capped at mMaximumVelocity, for the pointer that
            // started the gesture.
            mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
            int velocityY = (int) mVelocityTracker.getYVelocity(mActivePointerId);
            mActivePointerId = INVALID_POINTER;

            // Abort any active scroll animation.
            mScroller.forceFinished(true);
            int baseTranslationY = (int) ViewHelper.getTranslationY(mInterceptionLayout);
            int minY = -(mFlexibleSpaceHeight - mTabHeight);
            int maxY = 0;
            // Flings the translation from its current value with the finger's vertical velocity,
            // bounded between minY and maxY.
            mScroller.fling(
                    0,
                    baseTranslationY,
                    0,
                    velocityY,
                    0,
                    0,
                    minY,
                    maxY);

            // The fling advances one step per posted updateLayout call.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    updateLayout();
                }
            });
        }
    };

    /**
     * Applies one step of the fling and posts itself again until the scroller finishes. A value
     * past either end is set to that end for the step.
     */
    private void updateLayout() {
        boolean needsUpdate = false;
        float translationY = 0;

        if (mScroller.computeScrollOffset()) {
            translationY = mScroller.getCurrY();
            int flexibleSpace = mFlexibleSpaceHeight - mTabHeight;
            // Inside the range the value is used as it is; with flexibleSpace 192, -250 becomes
            // -192 and 30 becomes 0.
            if (-flexibleSpace <= translationY && translationY <= 0) {
                // Keep updating until scroller.isFinished() returns true.
                needsUpdate = true;
            } else if (translationY < -flexibleSpace) {
                translationY = -flexibleSpace;
                needsUpdate = true;
            } else if (0 < translationY) {
                translationY = 0;
                needsUpdate = true;
            }
        }

        if (needsUpdate) {
            updateFlexibleSpace(translationY);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    updateLayout();
                }
            });
        }
    }

    /**
     * Returns the view with id R.id.scroll in the visible tab page, or null when the page or its
     * view does not exist yet.
     */
    private Scrollable getCurrentScrollable() {
        Fragment fragment = getCurrentFragment();
        if (fragment == null) {
            return null;
        }
        View view = fragment.getView();
        if (view == null) {
            return null;
        }

        return (Scrollable) view.findViewById(R.id.scroll);
    }

    /**
     * Skipped while MainActivity.justLogin is true; otherwise reapplies the layout's current
     * translation.
     */
    private void updateFlexibleSpace() {
        if (!MainActivity.justLogin) updateFlexibleSpace(ViewHelper.getTranslationY(mInterceptionLayout));
    }

    private void updateFlexibleSpace(float translationY) {
        ViewHelper.setTranslationY(mInterceptionLayout, translationY);
        // The header panel moves at half the layout's speed, with getFloat bounds of this value
        // and 0. With a 56 px action bar and a 240 px overlay the lower bound is 56 - 240 + 20 =
        // -164.
        int minOverlayTransitionY = getActionBarSize() - mOverlayView.getHeight() + 20;

        ViewHelper.setTranslationY(mHeaderPanel,
                ScrollUtils.getFloat(-translationY / 2, minOverlayTransitionY, 0));

        // The overlay fades in as the header collapses: with flexibleRange 184 (240 minus 56), a
        // translation of -92 gives alpha 0.5.
        float flexibleRange = mFlexibleSpaceHeight - getActionBarSize();
        ViewHelper.setAlpha(mOverlayView,
                ScrollUtils.getFloat(-translationY / flexibleRange, 0, 1));

        // Scale title text and avatar
        float scale = 1 + ScrollUtils.getFloat(
                (flexibleRange + translationY - mTabHeight) / flexibleRange,
                0,
                MAX_TEXT_SCALE_DELTA);

        // Both scales use (flexibleRange + translationY - mTabHeight) / flexibleRange with bounds
        // 0 and 0.3. With 184 and 48 that is about 0.74 at translation 0 and about -0.30 at -192;
        // the avatar's base is 1 and the caption's 0.9.
        float scaleT = 0.9f + ScrollUtils.getFloat(
                (flexibleRange + translationY - mTabHeight) / flexibleRange,
                0,
                MAX_TEXT_SCALE_DELTA);
        // While MainActivity.justLogin is true the caption and avatar keep their scale; only the
        // translations and alpha change.
        if (!MainActivity.justLogin) {
            setPivotXToTitle();
            ViewHelper.setPivotY(mTxtStCaption, 0);
            ViewHelper.setScaleX(mTxtStCaption, scaleT);
            ViewHelper.setScaleY(mTxtStCaption, scaleT);

            ViewHelper.setScaleX(mStAvatar, scale);
            ViewHelper.setScaleY(mStAvatar, scale);
        }

    }

    /**
     * Resolves the theme's actionBarSize attribute in pixels; -1 is returned when it does not
     * resolve.
     */
    protected int getActionBarSize() {

            int attr = R.attr.actionBarSize;
            TypedValue typedValue = new TypedValue();
            int[] textSizeAttr = new int[]{attr};
            int indexOfAttrTextSize = 0;
            TypedArray a = MainActivity.mThis.obtainStyledAttributes(typedValue.data, textSizeAttr);
            int actionBarSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
            a.recycle();
            return actionBarSize;

    }

    /**
     * Requires that updateUI has created mPagerAdapter and mPager.
     */
    private Fragment getCurrentFragment() {
        return mPagerAdapter.getItemAt(mPager.getCurrentItem());
    }

    /**
     * Pivot for scaling the caption: the right edge of the content view in right-to-left layouts
     * on API 17 and later, so the title grows from the right; the left edge otherwise.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setPivotXToTitle() {
        Configuration config =  MainActivity.mThis.getResources().getConfiguration();
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT
                && config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            ViewHelper.setPivotX(mTxtStCaption, rootView.findViewById(android.R.id.content).getWidth());
        } else {
            ViewHelper.setPivotX(mTxtStCaption, 0);
        }
    }
}
