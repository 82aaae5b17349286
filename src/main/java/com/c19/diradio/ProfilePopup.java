/*
 * Shows one user's profile: a header with avatar, nickname, about-me text and cover image sits
 * above a four-tab pager (timelines, comments, following, followers), with a floating menu to
 * follow, unfollow or comment, and an inline banner ad. The static mCurrentUser must be set before
 * onCreate, because updateUI builds the whole screen from it and copies its four arrays into
 * static lists. Three tabs then fetch further pages through loadMore. Network calls run on new
 * threads through Core, and their results come back as integer codes through updateHandler and
 * m_handler to update, which acts on the UI thread. A touch-interception layout slides the pager
 * over the header, a fling is replayed with an OverScroller, and updateFlexibleSpace derives the
 * header offset, overlay alpha and title scale from that one translation.
 */
package com.c19.diradio;

import static com.c19.diradio.MainActivity.mlog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.c19.diradio.serialize.Comment;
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
import com.c19.ui.parallax.ViewPagerTab2RecyclerViewFragment;
import com.c19.ui.parallax.ViewPagerTab2WebViewFragment;
import com.c19.ui.widget.SlidingTabLayout;
import com.c19.util.BasicAsyncCallback;
import com.c19.util.CacheEngine;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMLog;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity stores itself in the static mProfilePopup, and most of its view and list state is
 * static too. A newer instance therefore takes over those fields from an older one, and background
 * callbacks always reach the latest instance.
 */
public class ProfilePopup extends AppCompatActivity implements ObservableScrollViewCallbacks, AbsListView.OnScrollListener {	

	/**
	 * Marks that no pointer is tracked; mActivePointerId goes back to this value once a fling has
	 * started.
	 */
	private static final int INVALID_POINTER = -1;
	public static AppCompatDelegate delegate;
	/**
	 * Loaded when the class is first initialised, from MainActivity.mThis's assets, so
	 * MainActivity.mThis must already be set by then or class initialisation fails.
	 */
	public static Typeface face = Typeface.createFromAsset(MainActivity.mThis.getAssets(), "fonts/patua.ttf");
	private static final String className = "[ProfilePopup] "+ ProfilePopup.class.getName();	
	/**
	 * Set in onCreate; update and updateHandler reach the UI and m_handler through it rather than
	 * through this.
	 */
	public static ProfilePopup mProfilePopup;
	/**
	 * Created with the activity on the main thread, so the timeout Runnable posted by waitTimer
	 * runs there.
	 */
	protected Handler taskHandler= new Handler();
	public static TouchInterceptionFrameLayout mInterceptionLayout;
	public static View mOverlayView;
	/**
	 * The profile on screen. updateUI dereferences it without a null check, so it must be non-null
	 * before onCreate. onClickAdapter replaces it and updateUserProfile overwrites it with the
	 * server's copy.
	 */
	public static User mCurrentUser;
	public static NavigationAdapter mPagerAdapter;
	public static ViewPager mPager;
	public static FrameLayout pagerWraper;
	private static final float MAX_TEXT_SCALE_DELTA = 0.3f;
	private RelativeLayout mHeaderPanel;
	private ImageView iv,bannerImage;
	private TextView infoView,nickView,aboutmeView;
	public static SlidingTabLayout slidingTabLayout;
	/**
	 * Pointer whose vertical velocity is read when a drag ends; set in onDownMotionEvent.
	 */
	private int mActivePointerId = INVALID_POINTER;
	public static final String TITLES[] = { "Timelines", "Comments", "Following", "Follower" };
	/**
	 * The four lists are cleared and refilled by updateUI from mCurrentUser's arrays, then grow by
	 * whole pages from the get* loaders.
	 */
	public static List<User> follower = new ArrayList<>();
	public static List<Comment> tws = new ArrayList<>();
	public static List<Comment> comments = new ArrayList<>();
	public static List<User> following = new ArrayList<>();
	private static ListView listview,listview2,listview3,listview4;
	/**
	 * Reassigned each time a NavigationAdapter is built, so they always name the fragments of the
	 * most recent adapter.
	 */
	public static ViewPagerTab2RecyclerViewFragment timelinesTab,commentsTab,followingTab,followerTab;	
	private ProgressBar pb;	
	public static OverScroller mScroller;
	public static ViewConfiguration vc;
	private int mSlop;
	private int mMaximumVelocity;	
	/**
	 * Height of the collapsible header area in pixels. Together with mTabHeight it bounds the
	 * pager's translation to the range [-(mFlexibleSpaceHeight - mTabHeight), 0].
	 */
	private int mFlexibleSpaceHeight;
	private int mTabHeight;	
	private float mBaseTranslationY;
	public static FloatingActionButtonFragment rightLowerButton;
	public static FloatingActionMenu rightLowerMenu;
	public static ImageView fabIconNew,iconFollow,iconComment;
	public static View MMAdContainer;
	/**
	 * Holds "follow" or "unfollow", set just before the request, so that update codes 1 and 2 can
	 * toast for example "follow successful".
	 */
	public static String mText="";
	private static final String TAG = "DIRadio";
	public static final String PREFS_NAME = "MyPrefsFile";
	private EditText edID,edPass;
	private boolean success = false;
	/**
	 * Next page to request for timelines, comments, following and followers in that order. A
	 * positive value means fetch that page. 0 means the profile arrived with the section empty,
	 * and -1 means a fetch came back empty; both stop the loader.
	 */
	public static int page1=1,
						page2=1,
						page3=1,
						page4=1;
	/**
	 * Gates loadMore for each section: cleared while a request is in flight, set again after a
	 * non-empty page, and set by updateUI after the initial fill.
	 */
	public static boolean bolehLoadMore1 = false,
							bolehLoadMore2 = false,
							bolehLoadMore3 = false,
							bolehLoadMore4 = false;
	private int currentTab=0;
	private TextView tabTimeline,tabComment,tabFollower,tabFollowing;
	private TextView mTxtStCaption;
	private boolean mScrolled;
	private ImageView mStAvatar,meAvatar;
	private FrameLayout footer;
	private VelocityTracker mVelocityTracker;
	/**
	 * Together with isTimerOn forms a one-shot 60 s timeout; the Runnable acts only if the flag is
	 * still true when it fires.
	 */
	protected Runnable timeoutRunnable;
	private boolean isTimerOn = false;
	public static ProgressDialog progressDialog;
	private ProgressDialog pd;
	/**
	 * Arms the timeout for follow and unfollow. Anything that clears isTimerOn first (update codes
	 * 1 and 2, or dismissing pd) turns the queued Runnable into a no-op. Otherwise it fires after
	 * 60000 ms, and code 100 then dismisses pd and shows a timeout toast.
	 */
	protected void waitTimer() {
		isTimerOn = true;
		timeoutRunnable=new Runnable(){
			public void run() {					
				if (isTimerOn){
					isTimerOn = false;
					mlog.i(className,"time out");
					// Goes through m_handler, so update runs with code 100, which also dismisses
					// pd because update does that for every code.
					updateHandler(100);	
				}					

			}				
		};
		// update() cancels this Runnable through timeoutRunnable, so the field must still hold it.
		taskHandler.postDelayed(timeoutRunnable,60000);
	}

	/**
	 * Applies the theme colours and images. The whole body sits in one catch-all, so if
	 * CacheEngine.mTheme is null or parseColor rejects a colour string, the remaining steps are
	 * skipped without any error.
	 */
	public void initTheme(){
		try{
			mOverlayView.setBackgroundColor(Color.parseColor(CacheEngine.mTheme.getMainColor()));
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(CacheEngine.mTheme.getMainColor())));
	    	getSupportActionBar().setTitle(Html.fromHtml("<font color='"+CacheEngine.mTheme.getTextColor()+"'>Profile</font>"));
			int sizeOfCover = 214 ;// your height(in dp) here
			// Converts the 214 dp cover height into pixels for this display, for example 321 px at
			// density 1.5.
			int coverHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			sizeOfCover, getResources().getDisplayMetrics());
	    	Drawable back =  getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		    // SRC_ATOP keeps the arrow's shape and replaces its colour with the theme text colour.
		    back.setColorFilter(Color.parseColor(CacheEngine.mTheme.getTextColor()), PorterDuff.Mode.SRC_ATOP);
		    getSupportActionBar().setHomeAsUpIndicator(back);
		    // pagerWraper is only found in updateUI. updateUI calls initTheme at its end, so by
		    // then the wallpaper and cover branches can run.
		    if (pagerWraper!=null){    
		    	Glide.with(this)
					.load(CacheEngine.mTheme.getBg1())
					.asBitmap()
					.into(new SimpleTarget<Bitmap>(MainActivity.screenW, MainActivity.screenH) {
						@Override
						public void onResourceReady(Bitmap resource,
								GlideAnimation<? super Bitmap> glideAnimation) {
							Drawable draw = new BitmapDrawable(resource);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {  
								pagerWraper.setBackground(draw);
							}					
						}
					});	
					// A cover URL shorter than 5 characters (or null) gets the theme cover, and
					// one longer than 5 gets the user's own. A URL of exactly 5 characters matches
					// neither test, so the header is left as it is.
					if (mCurrentUser!=null && mHeaderPanel!=null && (mCurrentUser.getCover_url()==null || mCurrentUser.getCover_url().length()<5)){
						Glide.with(this)
									.load(CacheEngine.mTheme.getCover())
									.asBitmap()
									.into(new SimpleTarget<Bitmap>(MainActivity.screenW, coverHeight) {
										@Override
										public void onResourceReady(Bitmap resource,
												GlideAnimation<? super Bitmap> glideAnimation) {
											Drawable draw = new BitmapDrawable(resource);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {  
												mHeaderPanel.setBackground(draw);
											}					
										}
									});	
					}	
					if (mCurrentUser!=null && mHeaderPanel!=null && (mCurrentUser.getCover_url()!=null && mCurrentUser.getCover_url().length()>5)){
						Glide.with(this)
									.load(mCurrentUser.getCover_url())
									.asBitmap()
									.into(new SimpleTarget<Bitmap>(MainActivity.screenW, coverHeight) {
										@Override
										public void onResourceReady(Bitmap resource,
												GlideAnimation<? super Bitmap> glideAnimation) {
											Drawable draw = new BitmapDrawable(resource);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {  
												mHeaderPanel.setBackground(draw);
											}					
										}
									});	
					}		
		    }
		}
		catch(Exception e){}
	}

	/**
	 * The dialog is shown only while the activity is not finishing. Both OK and cancel close the
	 * activity, but only when success is true.
	 */
	private void setDialogInfo(String title,String message){
		if (!this.isFinishing()){
			AlertDialog.Builder dialog = new AlertDialog.Builder(this) ;
	        dialog.setTitle(title) ;
	        dialog.setMessage(message) ;
	        dialog.setIcon(R.drawable.ic_launcher) ;
	        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface v, int id){
	            	if (success){
		            	onBackPressed();
	            	}	            	
	            }});
	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
	            public void onCancel(DialogInterface v){
	            	 if (success){
	            		 onBackPressed();
	            	}		  	            	
	            }});
	        dialog.show();
	        }
	        
	}

	/**
	 * progressDialog is nulled first, so every call builds and shows a fresh dialog. The static
	 * field then points at the newest one, and update codes 0, 5 and 11 dismiss that one.
	 */
	public void showProgress(String msg){
		progressDialog=null;
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(msg);
		progressDialog.show();			
	}

	/**
	 * Runs on the UI thread through the static mProfilePopup. Every code first dismisses pd and
	 * cancels the pending timeout. Code 12 has no case and does only that.
	 */
	private  void update(final int code){
		mlog.i(className,"update");
		// Callers include worker threads, so the work is handed to the UI thread of the current
		// instance.
		mProfilePopup.runOnUiThread(new Runnable(){
		@Override
		public void run(){
			if (pd != null)
			if (pd.isShowing())
				pd.dismiss();					
			// Cancels the timeout for every code, including 100, where it has already run.
			taskHandler.removeCallbacks(timeoutRunnable);	
			switch (code) {
			case 0:			
				if (progressDialog!=null)
					progressDialog.dismiss();		
				break;
			case 1:				
				// Clearing the flag also disarms a timeout Runnable that is already queued.
				isTimerOn = false;							
				Toast.makeText(ProfilePopup.this,mText+" successful",Toast.LENGTH_SHORT).show();				
				// Reloads the profile so the follow state and counts shown reflect the change;
				// that ends in code 5 and a rebuilt screen.
				updateUserProfile();
				break;
			case 11:	//update user comment
				if (progressDialog!=null)
					progressDialog.dismiss();							
				Toast.makeText(MainActivity.mThis.getApplicationContext(),"Successfull",Toast.LENGTH_LONG).show();
				updateUserProfile();
				break;
				case 2:		
				isTimerOn = false;		
				Toast.makeText(ProfilePopup.this,mText+" failed",Toast.LENGTH_SHORT).show();
				break;	
				case 100:			
				Toast.makeText(ProfilePopup.this,"Connection time out",Toast.LENGTH_SHORT).show();
				break;		
			case 5:		
				if (progressDialog!=null)
					progressDialog.dismiss();		
				// updateUI rebuilds the entire layout from the freshly fetched mCurrentUser,
				// including the floating menu and the tab fragments.
				updateUI();		
				break;
			// A list page arrived (90 timelines, 91 comments, 92 following, 94 followers).
			case 90: case 91: case 92: case 94:
				pb.setVisibility(View.GONE);
				break;
			case 21: //MM Success
				// A loaded ad replaces the static banner image, and code 22 swaps them back.
				MMAdContainer.setVisibility(View.VISIBLE);
				bannerImage.setVisibility(View.GONE);
				break;
				case 22: //MM Failed
				MMAdContainer.setVisibility(View.GONE);
				bannerImage.setVisibility(View.VISIBLE);
				break;					
			default:
				break;
			}
			}
		});			
	}

	/**
	 * The message is obtained from mProfilePopup's handler but sent through this instance's
	 * m_handler. Its what field carries the code, which handleMessage passes to update.
	 */
	private void updateHandler(int flag){	
		Message msg= mProfilePopup.m_handler.obtainMessage(flag);
		mlog.i(className,"sending message="+msg);
		m_handler.sendMessage(msg);
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, which is
	 * the main thread, so handleMessage runs there.
	 */
	private final   Handler m_handler = new Handler(){
		public void handleMessage(Message msg) {
			mlog.i(className,"retrieve message="+msg);
			update(msg.what);
		}
	};

	/**
	 * Does nothing without a current user. Otherwise it shows the progress dialog and fetches the
	 * user by id on a new thread. A non-empty result replaces mCurrentUser and triggers code 5,
	 * which dismisses the dialog and rebuilds the screen. An empty result or an exception leaves
	 * mCurrentUser unchanged.
	 */
	public void updateUserProfile(){
		if (mCurrentUser!=null){	
		   showProgress("Please Wait...");
		   Thread t = new Thread(new Runnable() {
			public void run() {
			    Core.getInstance().getUser( mCurrentUser.getId(), new BasicAsyncCallback() {
				    @Override
				    public void onComplete(Object[] resp, Object state) {
					    User[] p=(User[])resp;
					    if (p!=null && p.length>0){
						    // Written from the callback's thread; the UI reads it only after
						    // update(5) moves to the UI thread.
						    mCurrentUser = p[0];
							update(5);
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
	 * Passing 0 for both animations closes the activity without an exit transition.
	 */
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fixing portrait keeps rotation from recreating the activity and rebuilding the layout.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mProfilePopup=ProfilePopup.this;
		// Builds the entire screen, so mCurrentUser must already be set here.
		updateUI();
	}

	    /**
	     * Shows an indeterminate dialog that the user cannot cancel. Dismissing it clears
	     * isTimerOn, so dismissing pd also disarms the follow timeout.
	     */
	    private void setProgressDialog(String msg) {
		    if (!this.isFinishing()){
				pd = ProgressDialog.show(this, "", msg, true, false);
				pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						isTimerOn = false;
						mlog.i(className,"cancel progress dialog");
			}
		});
		    }
		
		}

	private InlineAd inlineAd;
	public InlineAd.InlineAdMetadata inlineAdMetadata = new InlineAd.InlineAdMetadata().setAdSize(InlineAd.AdSize.BANNER);

	/**
	 * Runs only when MainActivity.enaAds() allows ads, and again on every updateUI. Success
	 * reaches update as code 21 and failure as code 22. When the ad is created, it refreshes every
	 * 30000 ms, that is every 30 s.
	 */
	public void initMM(){
		if (MainActivity.enaAds()){
			MMLog.setLogLevel(MMLog.DEBUG);
			MMAdContainer = findViewById(R.id.ad_container);
			try {
				inlineAd = InlineAd.createInstance("banner", (ViewGroup) MMAdContainer);
				inlineAd.setListener(new InlineAd.InlineListener() {
					@Override
					public void onRequestSucceeded(InlineAd inlineAd) {
									// Both outcomes end up in m_handler, which runs on the main
									// thread, so it does not matter which thread the ad library
									// calls back on.
									runOnUiThread(new Runnable() {
										public void run() {
											updateHandler(21);
										}
									});
						mlog.i(className, "Inline MM Request Success");
						Log.i(TAG, "Inline Ad loaded.");
					}
					
					@Override
					public void onRequestFailed(InlineAd inlineAd, InlineAd.InlineErrorStatus errorStatus) {
						updateHandler(22);
						mlog.i(className, "Inline MM Request Failed");
						Log.i(TAG, errorStatus.toString());
					}
					
					@Override
					public void onClicked(InlineAd inlineAd) {
						Log.i(TAG, "Inline Ad clicked.");
					}
					
					@Override
					public void onResize(InlineAd inlineAd, int width, int height) {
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
			} catch (MMException e) {
				Log.e(TAG, "Error creating inline ad", e);
			}
			
			//Request ads
			if (inlineAd != null) {
				mlog.i(className, "Inline MM Request Ads");
				inlineAd.setRefreshInterval(30000);
				inlineAd.request(inlineAdMetadata);
			}
		}
	}

	/**
	 * Calls setContentView each time, which replaces the whole view tree, so every view field
	 * below is looked up again. It runs from onCreate and from update code 5, and it needs a
	 * non-null mCurrentUser.
	 */
	public void updateUI(){	
		    setContentView(R.layout.popup_profile);
		    nickView  = (TextView) findViewById(R.id.userNickname);
			bannerImage = (ImageView)findViewById(R.id.banner);
			aboutmeView  = (TextView) findViewById(R.id.userAboutMe);
			infoView  = (TextView) findViewById(R.id.userInfo);
			nickView.setText(mCurrentUser.getNickname());
			nickView.setTypeface(face);
			aboutmeView.setTypeface(face);
			infoView.setTypeface(face);
			// INVISIBLE rather than GONE keeps the header layout the same when the nickname or
			// about-me text is empty.
			if (mCurrentUser.getNickname()!=null && !mCurrentUser.getNickname().equals(""))
				nickView.setVisibility(View.VISIBLE);
			else nickView.setVisibility(View.INVISIBLE);
			if (mCurrentUser.getAbout_me()!=null && !mCurrentUser.getAbout_me().equals(""))
				aboutmeView.setVisibility(View.VISIBLE);
			else aboutmeView.setVisibility(View.INVISIBLE);
			// Long about-me text shrinks in two steps (sizes in sp): 150 characters gives 8, and
			// 250 characters first gets 8 and then 6 from the next line.
			if (mCurrentUser.getAbout_me()!=null && mCurrentUser.getAbout_me().length()>=100) aboutmeView.setTextSize(8f);
			if (mCurrentUser.getAbout_me()!=null && mCurrentUser.getAbout_me().length()>=200) aboutmeView.setTextSize(6f);
			aboutmeView.setText(mCurrentUser.getAbout_me());
			infoView.setText("Following :"+mCurrentUser.getNumFollowing()+" Followers:"+mCurrentUser.getNumFollowed());

			// Clearing before the refill keeps entries of the previously shown user out of the
			// tabs.
			comments.clear();
			tws.clear();
			follower.clear();
			following.clear();

			// Builds the menu only when a user is logged in. The follow icon is chosen from the
			// freshly loaded follow state, so after a follow and the refresh it triggers, the icon
			// flips.
			createFloatingMenu();		
			// The lists restart from this user's first page, so paging goes on from page 1.
			page1=page2=page3=page4=1;
			// Runs after the page counters are reset to 1; a filler whose array is empty sets that
			// section's counter to 0.
			setAllAdapterList();
			// The load-more flags are set true after the fill, overriding the false set for empty
			// sections. Those sections stay blocked because their page counter is 0.
			bolehLoadMore1=true;
			bolehLoadMore2=true;
			bolehLoadMore3=true;
			bolehLoadMore4=true;		
			mHeaderPanel = (RelativeLayout) findViewById(R.id.userHeaderPanel);
			meAvatar = (ImageView) findViewById(R.id.meAvatar);
			pb = (ProgressBar) findViewById(R.id.progress_more);
				Transformation<Bitmap> transform = new RoundedCornersTransformation(ProfilePopup.this, 5, 2);
				Glide.with(ProfilePopup.this)
						.load(mCurrentUser.getImg_url())
						.placeholder(R.drawable.placeholder_useravatar)
						.error(R.drawable.placeholder_useravatar)
						.bitmapTransform(transform)
						.into(meAvatar);
				
			meAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// Only an avatar URL longer than 10 characters opens the full-size image
						// dialog.
						if (mCurrentUser.getImg_url().length()>10){
							showImage();
						}
				}
			});				
			int sizeOfCover = 214 ;// your height(in dp) here
			// COMPLEX_UNIT_DIP turns 214 dp into pixels for this screen, for
			// example 428 px at density 2.0.
			int coverHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			sizeOfCover, getResources().getDisplayMetrics());
			if (mCurrentUser!=null && mHeaderPanel!=null){
				// A cover URL longer than 5 characters is loaded. Anything else, including null,
				// falls back to the theme cover, if a theme has been chosen (mTheme is null until
				// then).
				if (mCurrentUser.getCover_url()!=null && mCurrentUser.getCover_url().length()>5){
					Glide.with(ProfilePopup.this)
								.load(mCurrentUser.getCover_url())
								.asBitmap()
								.into(new SimpleTarget<Bitmap>(MainActivity.screenW, coverHeight) {
									@Override
									public void onResourceReady(Bitmap resource,
											GlideAnimation<? super Bitmap> glideAnimation) {
										Drawable draw = new BitmapDrawable(resource);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {  
											mHeaderPanel.setBackground(draw);
										}					
									}
								});	
				}
				else if (CacheEngine.mTheme!=null){
					Glide.with(ProfilePopup.this)
								.load(CacheEngine.mTheme.getCover())
								.asBitmap()
								.into(new SimpleTarget<Bitmap>(MainActivity.screenW, coverHeight) {
									@Override
									public void onResourceReady(Bitmap resource,
											GlideAnimation<? super Bitmap> glideAnimation) {
										Drawable draw = new BitmapDrawable(resource);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {  
											mHeaderPanel.setBackground(draw);
										}					
									}
								});	
				}	
			} 					
			ViewCompat.setElevation(findViewById(R.id.header), getResources().getDimension(R.dimen.toolbar_elevation));
			// The NavigationAdapter constructor builds all four tab fragments at once and assigns
			// them to the static tab fields.
			mPagerAdapter=null;
			mlog.i("masuk create pagetAdapter","OK");
			mPagerAdapter = new NavigationAdapter(getSupportFragmentManager());
			mPager = (ViewPager) findViewById(R.id.pager);
			mPager.setAdapter(mPagerAdapter);
			mOverlayView = findViewById(R.id.overlay);
			mFlexibleSpaceHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
			mTabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
			pagerWraper = (FrameLayout) findViewById(R.id.pager_wrapper);
			// Top padding equal to the flexible header height makes each page start below the
			// header until the layout is translated upward.
			pagerWraper.setPadding(0, mFlexibleSpaceHeight, 0, 0);
			slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
			slidingTabLayout.setFontSize(11f);
			// Only a chosen theme with an id above 0 recolours the tab strip; otherwise it keeps
			// its default.
			if (CacheEngine.mTheme!=null && CacheEngine.mTheme.getId()>0){
				slidingTabLayout.setBgColor(Color.parseColor(CacheEngine.mTheme.getSecColor()));
			}
			slidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
			slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.accent));
				// Make the tabs fill the entire space.
			slidingTabLayout.setDistributeEvenly(true);
			
			slidingTabLayout.setViewPager(mPager);
			((FrameLayout.LayoutParams) slidingTabLayout.getLayoutParams()).topMargin =mFlexibleSpaceHeight - mTabHeight;
		// Tab adapters can be null until the fragments have created their views, hence the nested
		// checks.
		if (timelinesTab!=null){
			if (timelinesTab.getAdapter()!=null) timelinesTab.getAdapter().notifyDataSetChanged();
		}
		if (commentsTab!=null){
			if (commentsTab.getAdapter()!=null) commentsTab.getAdapter().notifyDataSetChanged();
		}
		if (followingTab!=null){
			if (followingTab.getAdapter()!=null) followingTab.getAdapter().notifyDataSetChanged();
		}
		if (followerTab!=null){
			if (followerTab.getAdapter()!=null) followerTab.getAdapter().notifyDataSetChanged();
		}	
			vc = ViewConfiguration.get(this);
			// The slop separates a horizontal pager swipe from header dragging, and the velocity
			// cap bounds flings in onUpOrCancelMotionEvent.
			mSlop = vc.getScaledTouchSlop();
			mMaximumVelocity = vc.getScaledMaximumFlingVelocity();
			mInterceptionLayout = (TouchInterceptionFrameLayout)findViewById(R.id.container);
			mInterceptionLayout.setScrollInterceptionListener(mInterceptionListener);
			mScroller = new OverScroller(MainActivity.mThis.getApplicationContext());
	
			// After layout, the container is made taller than the screen by the header height (for
			// example 1920 + 240 = 2160 px), so it still fills the screen when translated up by
			// the full flexible space. The current translation is then applied again.
			ScrollUtils.addOnGlobalLayoutListener(mInterceptionLayout, new Runnable() {
				@Override
				public void run() {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInterceptionLayout.getLayoutParams();
					lp.height = getScreenHeight() + mFlexibleSpaceHeight ;
					mInterceptionLayout.requestLayout();
					updateFlexibleSpace();
				}
			});
		// Called after the views exist, so pagerWraper and mHeaderPanel are set when the theme is
		// applied.
		initTheme();	
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initMM();
	}	

	/**
	 * Shows the large image when its URL is longer than 2 characters, and falls back to the small
	 * avatar if that load fails; otherwise it shows the small avatar directly. Both paths use the
	 * avatar placeholder on error.
	 */
	public void showImage(){
		final Dialog popup = new Dialog(this);
		popup.setContentView(R.layout.custom_fullimage);
		final ImageView imageView = (ImageView) popup.findViewById(R.id.fullimage);	
		mlog.i(className,"BIG IMG "+mCurrentUser.getBigimg_url());	
		if (mCurrentUser.getBigimg_url()!=null && mCurrentUser.getBigimg_url().length()>2){
						Glide.with(ProfilePopup.this)
						.load(mCurrentUser.getBigimg_url())
						.asBitmap()
						.into(new SimpleTarget<Bitmap>(imageView.getMaxWidth(), imageView.getMaxHeight()) {
							            @Override
							            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							                Drawable draw = new BitmapDrawable(resource);
							                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){  
							                	imageView.setImageDrawable(draw);
							                }					
							            }
										@Override
										public void onLoadFailed(Exception exx,Drawable errorDrawable) {
													Glide.with(mProfilePopup)
														.load(mCurrentUser.getImg_url())
														.placeholder(R.drawable.placeholder_useravatar)
														.error(R.drawable.placeholder_useravatar)
														.into(imageView);													                 	
											
										}
							        });	
		}
		else  Glide.with(this)
						.load(mCurrentUser.getImg_url())
						.placeholder(R.drawable.placeholder_useravatar)
						.error(R.drawable.placeholder_useravatar)
						.into(imageView);														
		popup.show();		
	}
	
	/**
	 * Only the home (up) item is handled: it finishes the activity. Every item reports as consumed
	 * by returning true.
	 */
	@Override
	  public boolean onOptionsItemSelected(MenuItem menuItem)     {
	    switch (menuItem.getItemId()){
          case android.R.id.home:
              finish();
              break;          
	    }
	    return true;
	  }	

	/**
	 * The four lists are filled first and the existing tab adapters are notified afterwards, so a
	 * redraw sees the complete data.
	 */
	private void setAllAdapterList(){
		setTimelineAdapterList();
		setCommentAdapterList();
		setFollowingAdapterList();
		setFollowerAdapterList();
		if (timelinesTab!=null)
		if (timelinesTab.getAdapter()!=null) timelinesTab.getAdapter().notifyDataSetChanged();
		if (commentsTab!=null)
		if (commentsTab.getAdapter()!=null) {
			mlog.i(className,"NOTIFY UPDATE ADAPTER f2");
			commentsTab.getAdapter().notifyDataSetChanged();
		}
		if (followingTab!=null)
		if (followingTab.getAdapter()!=null) followingTab.getAdapter().notifyDataSetChanged();
		if (followerTab!=null)
		if (followerTab.getAdapter()!=null) followerTab.getAdapter().notifyDataSetChanged();
	}

	/**
	 * Locks the user's timelines array while copying it. The array must be non-null, since
	 * synchronizing on null throws NullPointerException. An empty array marks the section finished
	 * with page1 = 0.
	 */
	private void setTimelineAdapterList(){
		if (mCurrentUser!=null){
			synchronized(mCurrentUser.getTimelines()){
				int s=mCurrentUser.getTimelines().length;
				mlog.i(className,"TIMELINE "+s);
				if (s==0){
					page1=0;
					bolehLoadMore1 = false;
				}
				for (int i=0;i<s;i++){	
					tws.add(mCurrentUser.getTimelines()[i]);		
				}
		}
		}	
	}
	
	/**
	 * Same as the timeline filler, for the comments array, page2 and the comments list.
	 */
	private void setCommentAdapterList(){
		if (mCurrentUser!=null){
			synchronized(mCurrentUser.getUComments()){
			int s=mCurrentUser.getUComments().length;
			if (s==0){
			page2=0;
			bolehLoadMore2 = false;
			}
			for (int i=0;i<s;i++){	
				comments.add(mCurrentUser.getUComments()[i]);			
			}
		}
		}		
	}

	/**
	 * Same as the timeline filler, for the following array, page3 and the following list.
	 */
	private void setFollowingAdapterList(){
		if (mCurrentUser!=null){
			synchronized(mCurrentUser.getFollowing()){
			int s=mCurrentUser.getFollowing().length;
			if (s==0){
			page3=0;
			bolehLoadMore3 = false;
			}
			for (int i=0;i<s;i++){	
				following.add(mCurrentUser.getFollowing()[i]);			
			}
		}
		}		
	}

	/**
	 * Same as the timeline filler, for the followers array, page4 and the follower list.
	 */
	private void setFollowerAdapterList(){
		if (mCurrentUser!=null){
			synchronized(mCurrentUser.getFollowers()){
			int s=mCurrentUser.getFollowers().length;
			if (s==0){
			page4=0;
			bolehLoadMore4 = false;
			}
			for (int i=0;i<s;i++){	
				follower.add(mCurrentUser.getFollowers()[i]);			
			}
		}
		}		
	}

	/**
	 * Full display height in pixels; the global layout callback adds the header height to it.
	 */
	protected int getScreenHeight() {
		return getWindowManager().getDefaultDisplay().getHeight();
	}
	
	/**
	 * True only when someone is logged in, a profile is shown, and its follow field is exactly the
	 * string "true"; any other value counts as not following.
	 */
	public boolean isFollow(){
		boolean isFollow=false;
		if  (CacheEngine.mUser!=null && mCurrentUser!=null)
				isFollow = mCurrentUser.getFollow().equals("true");		
		return isFollow;
	}
	
	/**
	 * Order matters: the dialog and the timeout are armed and mText is set before the request
	 * starts. A "1" reply pushes the follow and sends code 1; any other reply sends code 2. On an
	 * exception only the 60 s timeout ends the wait, through code 100.
	 */
	public void follow(){
		 setProgressDialog("Please Wait...");
		 waitTimer();
		 mText="follow";		 
		 Thread t = new Thread(new Runnable() {
			public void run() {
			    Core.getInstance().follow( mCurrentUser.getId(),
										CacheEngine.mUser.getId(),
										new BasicAsyncCallback() {
								    @Override
								    public void onComplete(String[] resp, Object state) {
									    if (resp[0].equals("1")){
										    pushfollow();
										    update(1);
									    }
									    else update(2);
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
	
	/**
	 * Sends a separate follow push on its own thread, after a successful follow; its reply is
	 * ignored.
	 */
	public void pushfollow(){
		 Thread t = new Thread(new Runnable() {
				public void run() {
				    Core.getInstance().pushfollow( mCurrentUser.getId(),
											CacheEngine.mUser.getId(),
											new BasicAsyncCallback() {
									    @Override
									    public void onComplete(String[] resp, Object state) {}
	
									    @Override
									    public void onException(Exception e, Object state) {
										    e.printStackTrace();
									    }
				    });
				}
		});
		
		t.start();
	}

	/**
	 * Same flow as follow, except that a "1" reply does not send a push.
	 */
	public void unfollow(){
		setProgressDialog("Please Wait...");
		waitTimer();
		mText="unfollow";
		Thread t = new Thread(new Runnable() {
			public void run() {
			    Core.getInstance().unfollow( mCurrentUser.getId(),
										CacheEngine.mUser.getId(),
										new BasicAsyncCallback() {
								    @Override
								    public void onComplete(String[] resp, Object state) {
									    if (resp[0].equals("1"))
									    update(1);
									    else update(2);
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
	protected void onResume() {
		super.onResume();
		mlog.i(className,"onResume");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount){
	}  

	/**
	 * page1 of -1 means the server returned an empty page, and 0 means the profile had no
	 * timelines. Both stop loading. The flag is cleared while a request is in flight. A non-empty
	 * page appends to tws and advances page1. Code 90 then hides the progress bar.
	 */
	public void getTimeLines(){
		if (page1!=-1 && page1!=0){
		bolehLoadMore1 = false;
		// Shown here on the UI thread; code 90 hides it again once the page has arrived.
		pb.setVisibility(View.VISIBLE);	
			Thread t = new Thread(new Runnable() {
				public void run() {
					Core.getInstance().getTimelines( page1,mCurrentUser.getId(), new BasicAsyncCallback() {
					@Override
					public void onComplete(Object[] resp, Object state) {
							Comment[] p = (Comment[]) resp;
							if (p==null || p.length == 0){
								page1=-1;
								bolehLoadMore1 = false;
							}
							else{
								// After a non-empty page the counter moves on; for example page 1
								// returning 10 entries leaves page1 at 2 for the next loadMore.
								page1++;
								bolehLoadMore1 = true;
								for (int i=0;i<p.length;i++){
									tws.add(p[i]);			
								}
							}
							updateHandler(90);	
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
	 * Same paging scheme for page2: entries are appended to comments, and code 91 hides the
	 * progress bar.
	 */
	public void getUComments(){
		if (page2!=-1 && page2!=0){
		pb.setVisibility(View.VISIBLE);
		bolehLoadMore2 = false;
			Thread t = new Thread(new Runnable() {
				public void run() {
					Core.getInstance().getTimelines(page2,mCurrentUser.getId(),new BasicAsyncCallback() {
					@Override
					public void onComplete(Object[] resp, Object state) {
							Comment[] p = (Comment[]) resp;
							if (p==null || p.length == 0){
								page2=-1;
								bolehLoadMore2 = false;
							}
							else{
								page2++;
								bolehLoadMore2 = true;
								for (int i=0;i<p.length;i++){
									comments.add(p[i]);			
								}
						}
						updateHandler(91);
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
	 * Pages the followed users with page3, appends them to following, and sends code 92.
	 */
	public void getFollowings(){
		if (page3!=-1 && page3!=0){
		bolehLoadMore3 = false;
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				Core.getInstance().getFollowing(page3, mCurrentUser.getId(), new BasicAsyncCallback() {
					@Override
					public void onComplete(Object[] resp, Object state) {
							User[] p = (User[]) resp;
							if (p==null || p.length == 0){
								page3=-1;
								bolehLoadMore3 = false;
							}
							else{
								page3++;
								bolehLoadMore3 = true;
								for (int i=0;i<p.length;i++){
									following.add(p[i]);			
								}		
							}
							updateHandler(92);	
						}// selesai onComplete
	
					@Override
					public void onException(Exception e, Object state) {
						e.printStackTrace();
					}
	
				}); // end Core
				}// end Run
	
			}); //end Thread
	
			t.start();			
		}
	}

	/**
	 * Pages the followers with page4, appends them to follower, and sends code 94.
	 */
	public void getFollowers(){
		if (page4!=-1 && page4!=0){
		pb.setVisibility(View.VISIBLE);
		bolehLoadMore4 = false;
		Thread t = new Thread(new Runnable() {
			public void run() {
			    Core.getInstance().getFollower(page4,mCurrentUser.getId(), new BasicAsyncCallback() {
					@Override
					public void onComplete(Object[] resp, Object state) {
							User[] p = (User[]) resp;
							if (p==null || p.length == 0){
								page4=-1;
								bolehLoadMore4 = false;
							}
							else{
								page4++;
								bolehLoadMore4 = true;
								for (int i=0;i<p.length;i++){
									follower.add(p[i]);			
								}
						}
						updateHandler(94);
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
	public void onScrollStateChanged(AbsListView view, int scrollState){
	}

	/**
	 * Relies on createFloatingMenu having built the button and menu, which happens only when a
	 * user is logged in. Item 0 is follow and item 1 is comment.
	 */
	public void hideFloatingMenu(){
		rightLowerButton.setVisibility(View.INVISIBLE);
		iconFollow.setVisibility(View.INVISIBLE);
		iconComment.setVisibility(View.INVISIBLE);
		rightLowerMenu.getSubActionItems().get(0).view.setVisibility(View.INVISIBLE);
		rightLowerMenu.getSubActionItems().get(1).view.setVisibility(View.INVISIBLE);		
	}
	
	/**
	 * Built only when a user is logged in. The main button toggles the menu open and closed.
	 * Sub-item 0 follows or unfollows, and sub-item 1 opens the add-comment dialog. The follow
	 * icon is fixed at build time from isFollow.
	 */
	public void createFloatingMenu(){
		if  (CacheEngine.mUser!=null){									
			fabIconNew = new ImageView(this);
			fabIconNew.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_new_light));
			rightLowerButton = new FloatingActionButtonFragment.Builder(this)
	                   .setContentView(fabIconNew)
					   .build();       
			fabIconNew.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mlog.i(className,"ICON CLIK");
					if (rightLowerMenu.isOpen()) rightLowerMenu.close(true);
					else rightLowerMenu.open(true);	
				}
			});
			// Create custom menu
			SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(this);
	            
			//FOLLOW OR UNFOLLOW USER
			View.OnClickListener followClickListener;
			followClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if  (CacheEngine.mUser!=null){
							followOrUnfollow();
					}//end if
				}
			};		
		   
			//ADD COMMENT

			View.OnClickListener addCommentClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						showCommentDialog(0);	
				}
			};		
			
			iconFollow = new ImageView(this);
			iconComment = new ImageView(this);
			iconFollow.setClickable(true);
			iconComment.setClickable(true);
			if (!isFollow())
			    iconFollow.setImageDrawable(getResources().getDrawable(R.drawable.ic_follow_floating));
			else iconFollow.setImageDrawable(getResources().getDrawable(R.drawable.ic_unfollow_floating));		   
			iconComment.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_floating));
			        
			
			// The order of addSubActionView sets the indices 0 and 1 that the click listeners and
			// hideFloatingMenu use.
			rightLowerMenu = new FloatingActionMenu.Builder(this)
			        .addSubActionView(rLSubBuilder.setContentView(iconFollow).build())
			        .addSubActionView(rLSubBuilder.setContentView(iconComment).build())
					.attachTo(rightLowerButton)
					.build();
			 
			// Listen menu open and close events to animate the button content view
			rightLowerMenu.getSubActionItems().get(0).view.setOnClickListener(followClickListener);
			rightLowerMenu.getSubActionItems().get(1).view.setOnClickListener(addCommentClickListener);
			rightLowerMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
			    @Override
			      public void onMenuOpened(FloatingActionMenu menu) {
				    // Rotate the icon of rightLowerButton 45 degrees clockwise
				    fabIconNew.setRotation(0);
				    
				    // Opening animates the icon from 0 to 45 degrees, and closing below runs from
				    // 45 back to 0; each sets the start rotation first so the animation always
				    // starts from a known angle.
				    PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 45);					  
				    ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabIconNew, pvhR);
				    animation.start();
			      }

			    @Override
			      public void onMenuClosed(FloatingActionMenu menu) {
				    // Rotate the icon of rightLowerButton 0 degrees
				    fabIconNew.setRotation(45);

				    PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
				    ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabIconNew, pvhR);
				    animation.start();
			    }
			});
		}
	}

	/**
	 * Raises GlobalParameter.updateUser, then unfollows when the shown user is already followed
	 * and follows otherwise.
	 */
	public void followOrUnfollow(){
		GlobalParameter.updateUser = true;	
		if (isFollow()) unfollow();
		else follow();			
	}

	/**
	 * Mode 4 pages the timelines, 6 the followers and 7 the following, each while its flag
	 * allows. The comments tab (mode 5) is not paged: getUComments asks for timelines.
	 */
	@Override
	public void loadMore(int mode) {
		if (mode==4 && bolehLoadMore1) getTimeLines();
		if (mode==6 && bolehLoadMore4) getFollowers();
		if (mode==7 && bolehLoadMore3) getFollowings();
	}

	/**
	 * The light dialog style is used when ThemeManager's current theme is 0. Only mode 0 gets a
	 * title, buttons and the comment layout, and only mode 0 acts on the positive button.
	 */
	public void showCommentDialog(final int mode){
		boolean isLightTheme = (ThemeManager.getInstance().getCurrentTheme() == 0);
		Dialog.Builder builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
			@Override
			protected void onBuildDone(Dialog dialog) {
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				com.c19.ui.widget.EditText et_comment = (com.c19.ui.widget.EditText) fragment.getDialog().findViewById(R.id.txtComment);
				// The text is trimmed, so input of only spaces becomes empty and confirmData
				// rejects it.
				String txt = et_comment.getText().toString().trim();
				
				super.onPositiveActionClicked(fragment);
				if (mode == 0 ){
					fragment.dismiss();		
					if (confirmData(txt))
						addUserComment(txt);
				}

			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				Toast.makeText(MainActivity.mThis, "Cancelled", Toast.LENGTH_SHORT).show();

				super.onNegativeActionClicked(fragment);
			}

		};
		if (mode==0)
			builder.title("Add Comments")
				.positiveAction("Add Comment")
				.negativeAction("CANCEL").contentView(R.layout.layout_dialog_custom);
		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}

	/**
	 * A "1" reply sends code 11 (dismiss the progress dialog, toast, reload the profile) and then
	 * starts the comment push. Any other reply sends code 12. An exception only prints its stack
	 * trace.
	 */
	private void addUserComment(final String txt){
		Thread t = new Thread(new Runnable() {
			public void run() {
			    Core.getInstance().addUserComment( mCurrentUser.getId(),CacheEngine.mUser.getId(),txt.trim(),new BasicAsyncCallback() {
								    @Override
								    public void onComplete(String[] resp, Object state) {		
									    if (resp[0].equals("1")){
										    update(11);
										    pushUserComment(txt);
									    }
									    else update(12);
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

	/**
	 * Sends the comment push on its own thread; its reply is ignored.
	 */
	private void pushUserComment(final String txt){
		Thread t = new Thread(new Runnable() {
			public void run() {
			    Core.getInstance().pushUserComment( mCurrentUser.getId(),CacheEngine.mUser.getId(),txt.trim(),new BasicAsyncCallback() {
								    @Override
								    public void onComplete(String[] resp, Object state) {	}

							    @Override
							    public void onException(Exception e, Object state) {
								    e.printStackTrace();
							    }
				    	});
			}
		});
		
		t.start();
	}

	/**
	 * Receives already trimmed text; an empty string shows an error dialog and blocks the send.
	 */
	private boolean confirmData(String txt){
		if(txt.length() == 0) {
			setDialogInfo("Error", "Please fill " + "Comments ");
			return false;
		}// selesai if
		return true;
	}	
	
	@Override
	public void onDownMotionEvent() {}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {}

	private TouchInterceptionFrameLayout.TouchInterceptionListener mInterceptionListener = new TouchInterceptionFrameLayout.TouchInterceptionListener() {
	    @Override
	    public boolean shouldInterceptTouchEvent(MotionEvent ev, boolean moving, float diffX, float diffY) {
		    // A mostly horizontal move beyond the slop goes to the ViewPager unless the header is
		    // already being dragged. For example, with a slop of 16, dx 30 and dy 10 is not
		    // intercepted.
		    if (!mScrolled && mSlop < Math.abs(diffX) && Math.abs(diffY) < Math.abs(diffX)) {
			    // Horizontal scroll is maybe handled by ViewPager
			    return false;
		    }
		    
		    Scrollable scrollable = getCurrentScrollable();
		    if (scrollable == null) {
			    mScrolled = false;
			    return false;
		    }
	
		    // If interceptionLayout can move, it should intercept.
		    // And once it begins to move, horizontal scroll shouldn't work any longer.
		int flexibleSpace = mFlexibleSpaceHeight - mTabHeight;
		int translationY = (int) ViewHelper.getTranslationY(mInterceptionLayout);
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
		mScrolled = false;
	    return false;
		}

	    @Override
	    public void onDownMotionEvent(MotionEvent ev) {
		        // Whether or not scrolling is canceled, this method is called
		    	mActivePointerId = ev.getPointerId(0);
			
		    // A touch stops any running fling. The velocity tracker is reused if it exists, and
		    // the translation at touch-down becomes the base for the offsets in later moves.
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
			int flexibleSpace = mFlexibleSpaceHeight - mTabHeight;
			// The new translation is clamped: with a flexible space of 192, a translation of -100
			// and diffY of -120 gives -220, which is clamped to -192.
			float translationY = ScrollUtils.getFloat(ViewHelper.getTranslationY(mInterceptionLayout) + diffY, -flexibleSpace, 0);
		    MotionEvent e = MotionEvent.obtainNoHistory(ev);
	        // The copied event is shifted by the distance moved since touch-down, so the tracker
	        // measures the layout's motion rather than the raw finger position.
	        e.offsetLocation(0, translationY - mBaseTranslationY);
		    mVelocityTracker.addMovement(e);		    
			updateFlexibleSpace(translationY);
		}

	    @Override
	    public void onUpOrCancelMotionEvent(MotionEvent ev) {
		    mScrolled = false;

		    if (mVelocityTracker != null) {
		    	// Velocity is in pixels per second (units of 1000 ms), capped at the system
		    	// maximum fling velocity.
		    	mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
		    	int velocityY = (int) mVelocityTracker.getYVelocity(mActivePointerId);

		    	mActivePointerId = INVALID_POINTER;
			    mScroller.forceFinished(true);
				int baseTranslationY = (int) ViewHelper.getTranslationY(mInterceptionLayout);
				int minY = -(mFlexibleSpaceHeight - mTabHeight);
				int maxY = 0;
			    // The fling starts from the current translation and is bounded to [-flexible
			    // space, 0]; updateLayout then steps it on later main-thread turns.
			    mScroller.fling(0, baseTranslationY, 0, velocityY, 0, 0, minY, maxY);
		    	new Handler().post(new Runnable() {
				@Override
				public void run() {
				    updateLayout();
				}
			    });
		    }

		    		    
	    }
	};

	/**
	 * Each call advances the OverScroller one step, clamps the position into range, applies it,
	 * and posts itself again. Once computeScrollOffset returns false, nothing is applied or
	 * re-posted, and the chain stops.
	 */
	private void updateLayout() {
		boolean needsUpdate = false;
		float translationY=0;

		if (mScroller.computeScrollOffset()) {
			translationY = mScroller.getCurrY();
			int flexibleSpace = mFlexibleSpaceHeight - mTabHeight;
			if (-flexibleSpace <= translationY && translationY <= 0) {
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
	 * Looks up the view with id scroll inside the current page's fragment; null when there is no
	 * fragment or it has no view yet, in which case touches are not intercepted.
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
		return (Scrollable)view.findViewById(R.id.scroll);
	}

	private void updateFlexibleSpace() {
		updateFlexibleSpace(ViewHelper.getTranslationY(mInterceptionLayout));
	}

	/**
	 * Every header effect comes from the one translation, so dragging, flinging and relayout all
	 * produce the same result.
	 */
	private void updateFlexibleSpace(float translationY) {

		ViewHelper.setTranslationY(mInterceptionLayout, translationY);


		// Negative when the overlay is taller than the action bar, which lets the header panel
		// move up by at most that difference.
		int minOverlayTransitionY = getActionBarSize() - mOverlayView.getHeight();
		// The header panel offset is half the translation, clamped between
		// minOverlayTransitionY and 0.
		ViewHelper.setTranslationY(mHeaderPanel, ScrollUtils.getFloat(translationY / 2, minOverlayTransitionY, 0));

		// With a 240 px header and a 56 px action bar the range is 184, so a translation of -92
		// gives overlay alpha 0.5.
		float flexibleRange = mFlexibleSpaceHeight - getActionBarSize();
		// Translate overlay and image
		ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat(-translationY / flexibleRange, 0, 1));

		// Scale title text and avatar
		float scale = 1 + ScrollUtils.getFloat((flexibleRange + translationY - mTabHeight) / flexibleRange, 0, MAX_TEXT_SCALE_DELTA);


		setPivotXToTitle();
		ViewHelper.setPivotY(nickView, 0);
		ViewHelper.setScaleX(nickView, scale);
		ViewHelper.setScaleY(nickView, scale);
		ViewHelper.setScaleX(meAvatar, scale);
		ViewHelper.setScaleY(meAvatar, scale);

	}

	/**
	 * Resolves the actionBarSize attribute through MainActivity.mThis and returns it in pixels, or
	 * -1 when the attribute has no value. The TypedArray is recycled before returning.
	 */
	protected int getActionBarSize() {
		TypedValue typedValue = new TypedValue();
		int[] actionBarSizeAttr = new int[]{R.attr.actionBarSize};
		int indexOfAttrActionBarSize = 0;
				TypedArray a = MainActivity.mThis.obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
		int actionBarSize = a.getDimensionPixelSize(indexOfAttrActionBarSize, -1);
		a.recycle();
		return actionBarSize;
	}	

	/**
	 * Uses the pager's current index to fetch the fragment the adapter holds for that page.
	 */
	private Fragment getCurrentFragment() {
		return mPagerAdapter.getItemAt(mPager.getCurrentItem());
	}

	/**
	 * On API 17 and later with a right-to-left layout, the nickname scales from the right edge of
	 * the content view; otherwise it scales from its left edge.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void setPivotXToTitle() {
		Configuration config = getResources().getConfiguration();
		if (android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 <= android.os.Build.VERSION.SDK_INT
				&& config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			ViewHelper.setPivotX(nickView, findViewById(android.R.id.content).getWidth());
		} else {
			ViewHelper.setPivotX(nickView, 0);
		}
	}	
	
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
       
    }

    /**
     * A row opens its user here: mode 0 is the follower list, 1 following, 2 comments and 3
     * timelines.
     */
    @Override
    public void onClickAdapter(int mode, int position){
        if (mode==0) mCurrentUser = follower.get(position);
        else if (mode==1) mCurrentUser = following.get(position);
        else if (mode==2) mCurrentUser = new User(comments.get(position));
        else if (mode==3) mCurrentUser = new User(tws.get(position));
        // The selected row's user, or one built from a comment or timeline entry, is reloaded by
        // id, and code 5 then rebuilds the screen for that user.
        updateUserProfile();
    }

    /**
     * The constructor creates all four fragments at once, so the tabs are set before any page is
     * shown. Each createItem call replaces the static field for its position. getCount limits
     * positions to 0 to 3, so the web-view default is not reached through it.
     */
    private static class NavigationAdapter extends CacheFragmentStatePagerAdapter {
        
        public NavigationAdapter(FragmentManager fm) {
            super(fm);
			for (int i = 0; i < TITLES.length; i++) {
                createItem(i);
            }
        }

        @Override
        protected android.support.v4.app.Fragment createItem(int position) {
			mlog.i(className,"CREATE ITEM "+ position);
            // Initialize fragments.
			android.support.v4.app.Fragment f;
			switch (position) {
				case 0:
					timelinesTab = ViewPagerTab2RecyclerViewFragment.newInstance(4);
					f = timelinesTab;
					break;
				case 1:
					commentsTab = ViewPagerTab2RecyclerViewFragment.newInstance(5);
					f = commentsTab;
					break;
	
				case 2:
					followingTab = ViewPagerTab2RecyclerViewFragment.newInstance(7);
					f = followingTab;
					break;
				case 3:
					followerTab = ViewPagerTab2RecyclerViewFragment.newInstance(6);
					f = followerTab;
					break;
	
				default:
					f = new ViewPagerTab2WebViewFragment();
				}
			return f;
        }
        
        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the position order that createItem uses for the tabs.
            return TITLES[position];
        }
    }
}
