/*
 * Shows either a login form or the signed-in user's profile in one fragment, choosing between them
 * by whether CacheEngine.mUser is set. The email, Facebook and Twitter logins and the profile
 * refresh each show a progress dialog, start a 60-second timeout and call Core on a worker thread.
 * Each reply caches the user and sends a numeric code to update(), which moves to the UI thread,
 * closes the dialog, cancels the timeout and acts on the code, usually by rebuilding the view. The
 * profile fills four static lists from the cached user, shows them in a four-tab ViewPager and
 * pages more rows in through loadMore. A touch listener drags and flings the tab container, and
 * updateFlexibleSpace moves, fades and scales the header to follow it.
 */
package com.c19.diradio;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SearchView;
import android.text.Html;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.c19.ui.FloatingActionButtonFragment;
import com.c19.ui.FloatingActionMenu;
import com.c19.ui.RoundedCornersTransformation;
import com.c19.ui.SubActionButton;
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
import com.c19.util.Tools;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Takes the observable scroll callbacks only to log them; the header movement comes from the touch
 * interception listener further down.
 */
public class FragmentProfile extends Fragment implements ObservableScrollViewCallbacks {
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Log tag used by most of the log calls in this class.
	 */
	private static final String className = "[FragmentProfile]";

	/**
	 * Means no pointer is being tracked; it is set once a gesture ends, so a later velocity read
	 * only uses the pointer id taken from a down event.
	 */
	private static final int INVALID_POINTER = -1;
	/**
	 * Caps the extra scale of the nickname and avatar, so their scale always stays between 1.0 and
	 * 1.3.
	 */
	private static final float MAX_TEXT_SCALE_DELTA = 0.3f;
	/**
	 * Bundle key under which newInstance stores its text argument.
	 */
	private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
	
	/**
	 * Gates the timeout runnable: it reports a timeout only if this is still true. A reply handled
	 * by update, or dismissing the progress dialog, clears it first.
	 */
	private boolean isTimerOn = false;
	private boolean success = false;
	/**
	 * Flags that allow one more page request per list: 1 timelines, 2 comments, 3 following, 4
	 * followers. loadMore clears a flag while its request is running, and the flag stays false
	 * once that list has ended.
	 */
	public static boolean bolehLoadMore1 = false, bolehLoadMore2 = false,
			bolehLoadMore3 = false, bolehLoadMore4 = false
			;
	public static Boolean bgPlay = false;
	/**
	 * Next page to ask for, numbered like the flags. A value of 0 means the list started empty and
	 * -1 means a request returned null. loadMore only asks when the value is positive.
	 */
	public static int page1 =1, page2 =1, page3 =1, page4 =1;
	
	/**
	 * The tab container that is dragged and flung vertically. Its translationY always lies between
	 * minus (flexible space minus tab height) and 0, and the header position, fade and title scale
	 * are all derived from it.
	 */
	public static TouchInterceptionFrameLayout mInterceptionLayout;
    private Button logoutButton, editProfileButton;
    public static ViewConfiguration vc;
    /**
     * Runs flings for the container; updateLayout polls it and keeps reposting itself until the
     * fling finishes.
     */
    public static OverScroller mScroller;
    /**
     * Obtained on the first down event and cleared on later ones, so one tracker serves every
     * gesture.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Scaled touch slop. A horizontal move larger than this, and larger than the vertical move, is
     * left to the ViewPager.
     */
    private int mSlop ;
    private int mActivePointerId = INVALID_POINTER;
    /**
     * Upper bound passed to computeCurrentVelocity, so flings never exceed the platform's maximum
     * speed.
     */
    private int mMaximumVelocity;
    /**
     * Header height in pixels from resources. It is also the pager wrapper's top padding, so the
     * lists start below the header.
     */
    private int mFlexibleSpaceHeight;
    private int mTabHeight;
    /**
     * Container translation captured on the down event; move events are offset by how far the
     * container has moved since then, so the velocity tracker measures them against a fixed frame.
     */
    private float mBaseTranslationY;
    /**
     * Reset to null by onCreateView and then set to whichever screen was built; getScreenHeight
     * reads its height.
     */
    public static View rootView = null;
    /**
     * True once the container has started moving in the current gesture. While it is set,
     * horizontal swipes are no longer handed to the ViewPager. It is cleared on up or cancel.
     */
    private boolean mScrolled ;
    /**
     * Set when the search item is tapped and reset each time the options menu is built;
     * onQueryTextChange checks it but does nothing.
     */
    private boolean mSearchCheck;
    private ImageView mStAvatar;
   
    /**
     * Icon of the floating button. createFloatingMenu rebuilds it together with rightLowerButton
     * and rightLowerMenu.
     */
    public static ImageView fabIconNew;
    public static FloatingActionButtonFragment rightLowerButton;
    public static FloatingActionMenu rightLowerMenu;
    private ImageView coverAvatar; 
    private ImageView meAvatar;
    /**
     * The inflater and container from onCreateView, kept so update() and logout() can rebuild the
     * screen later without a new lifecycle call.
     */
    public static ViewGroup mContainer = null;
    public static LayoutInflater mLayoutInflater = null;
    private TextView nickView; 
    private TextView aboutmeView; 
    private TextView infoView;
    protected Handler handler;
    private RelativeLayout mHeaderPanel;
    public static ImageView iconEdit, iconLogout;
    private TextView mTxtStCaption;
    public static FrameLayout footer;
    public static ProgressBar pb;
    /**
     * Loaded once when the class initialises, from MainActivity.mThis's assets, so that activity
     * instance must exist before this class is first touched.
     */
    @SuppressWarnings("deprecation")
	public static Typeface face = Typeface.createFromAsset(MainActivity.mThis.getAssets(),
			"fonts/patua.ttf");
    
    /**
     * Progress dialog from setProgressDialog; update() dismisses it whenever it is showing.
     */
    private ProgressDialog pd ;
    /**
     * The runnable most recently posted by waitTimer; update() removes it, so only the latest
     * timer can be cancelled.
     */
    protected Runnable timeoutRunnable;
	/**
	 * These four static lists back the tabs. updateUI clears and refills them from the cached
	 * user, loadMore appends pages to them, and onClickAdapter reads them by position.
	 */
	public static List<User> follower = new ArrayList<User>();
	public static List<Comment> tws = new ArrayList<Comment>();
	public static List<Comment> comments = new ArrayList<Comment>();
	public static List<User> following = new ArrayList<User>();
	
	/**
	 * Assigned by NavigationAdapter.createItem whenever a pager adapter is built.
	 */
	public static ViewPagerTab2RecyclerViewFragment timelinesTab;
	public static ViewPagerTab2RecyclerViewFragment commentsTab;
	public static ViewPagerTab2RecyclerViewFragment followingTab;
	public static ViewPagerTab2RecyclerViewFragment followerTab;
	
    /**
     * The number of titles fixes the page count and the number of fragments the adapter creates up
     * front.
     */
    public static final String[] TITLES = new String[] { "Timelines", "Comments", "Following", "Follower" };
    /**
     * Builds a separate fragment instead of configuring this one, and stores the text under
     * TEXT_FRAGMENT.
     */
    public FragmentProfile newInstance(String text) {
	
		FragmentProfile mFragment = new FragmentProfile();
		Bundle mBundle = new Bundle();
		
		mBundle.putString(TEXT_FRAGMENT, text);
		mFragment.setArguments(mBundle);
		return mFragment;
	}
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public FragmentProfile(){
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Cleared first so rootView never keeps the previous screen.
		rootView = null;
		mLayoutInflater = inflater;
		mContainer = container;
		
		// With no cached user the login form is built, otherwise the profile. Either way the theme
		// is applied after the build, because initTheme works on views (mOverlayView, pagerWraper)
		// that the build assigns.
		if (CacheEngine.mUser==null) {
			rootView = updateUILogin(inflater, container);
			MainActivity.mThis.applyTheme();
			initTheme();
				
		} else {
			MainActivity.mlog.i(className, "TIMELINE "+ CacheEngine.mUser.getTimelines().length) ;
			rootView = updateUI(inflater,container);
			MainActivity.mThis.applyTheme();
			initTheme();
			
		}
		// The chosen screen fills its parent in both directions.
		rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		
		return rootView;
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {
		// Logging only; nothing in this class acts on these callbacks.
		MainActivity.mlog.i(className, "ScrollY "+ scrollY +",FirstScroll "+ firstScroll + ",dragging "+ dragging);
	}

	@Override
	public void onDownMotionEvent() {
		MainActivity.mlog.i(className, "OnDownMotion");
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		MainActivity.mlog.i(className, "onUpOrCancelMotionEvent");
	}

	// HANDLER TIMEOUT
		protected Handler taskHandler = new Handler();

		/**
		 * Starts the 60-second timeout. If the flag is still on when it fires, code 100 goes
		 * through m_handler to update(), which closes the dialog and shows "Connection time out".
		 * Each call replaces timeoutRunnable.
		 */
		protected void waitTimer() {
			isTimerOn=true;
			timeoutRunnable = new Runnable() {
				public void run() {
					// The flag check matters because dismissing the dialog clears isTimerOn
					// without removing the posted runnable.
					if (isTimerOn) {
						isTimerOn=false;
						MainActivity.mlog.i(className, "time out"); 
						updateHandler(100);
					}
				}
			};
			// 60000 ms, that is one minute.
			taskHandler.postDelayed(timeoutRunnable,60000);
		}
		
		/**
		 * Inflates the login layout, tints the fields for negative themes and wires the buttons.
		 * Email/password goes to drlogin, forgot-password and sign-up open their own screens, and
		 * the Facebook and Twitter rows start FbActivity and TwitterActivity.
		 */
		public View updateUILogin(LayoutInflater inflater, ViewGroup container) {
			View rootView = inflater.inflate(R.layout.loginscreen, container, false);
			edID = ((EditText) rootView.findViewById(R.id.edID));
			edPass = ((EditText) rootView.findViewById(R.id.edPass));
			// set color
			if (CacheEngine.mTheme!=null && CacheEngine.mTheme.getId()>0) {
				// A negative theme colours the field text and hints with MainActivity.colorText,
				// so they stay readable on the themed background.
				if (CacheEngine.mTheme.getNegative()==1) {
					edID.setTextColor(MainActivity.colorText);
					edPass.setTextColor(MainActivity.colorText);
					edPass.setHintTextColor(MainActivity.colorText);
					edID.setHintTextColor(MainActivity.colorText);
					
				}
			}
			TextView tvinfo = (TextView) rootView.findViewById(R.id.loginInfo);
			tvinfo.setTypeface(face);
			TextView tv = (TextView) rootView.findViewById(R.id.forgotPass);
			tv.setTypeface(face);
			// The underline comes from the HTML u tag, since a plain TextView would show the text
			// without one.
			tv.setText(Html.fromHtml("<u>Forgot your password?</u>"));
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MainActivity.mlog.i(className, "forget pass");
					Intent x = new Intent(MainActivity.mThis,
							ForgotPasswordScreen.class);
					x.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					 startActivity(x);
					 
				}
			});
			AppCompatButton btn = (AppCompatButton) rootView.findViewById(R.id.btLogin);
			// The email is checked first and the trimmed password second, so an entry of only
			// spaces hits the "Password can not empty" toast. drlogin only runs when both checks
			// pass.
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					
					if (!Tools.isEmailValid(edID.getText().toString().trim())) {
						Toast.makeText(MainActivity.mThis,"Email address is not valid",Toast.LENGTH_SHORT).show();
					}
					else if (edPass.getText().toString().trim().length()==0){
						Toast.makeText(MainActivity.mThis,"Password can not empty",Toast.LENGTH_SHORT).show();
					}
					else {
						drlogin(edID.getText().toString().trim(),edPass.getText().toString().trim());
						// Set as soon as the login request starts, before any reply arrives.
						MainActivity.justLogin = true;
						
					}
				}
			});

			TextView btnS = (TextView) rootView.findViewById(R.id.btSignUp);
			btnS.setTypeface(face);
			btnS.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent x = new Intent(MainActivity.mThis,
							SignUpScreen.class);
					x.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					 startActivity(x);
					 
				}
			});
			
			
			// Opens FbActivity directly; loginByFacebook, the browser-based flow, is a separate
			// path.
			LinearLayout fbLoginLayout = (LinearLayout)rootView.findViewById(R.id.lfblogin);
    		
			fbLoginLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MainActivity.mlog.i(className, "fb login");
					Intent x = new Intent(MainActivity.mThis,FbActivity.class);
					x.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					 startActivity(x);
					 
				}
			});
			LinearLayout twLoginLayout = (LinearLayout)rootView.findViewById(R.id.ltwlogin);
			
			twLoginLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MainActivity.mlog.i(className, "twitter login");
					Intent x = new Intent(MainActivity.mThis,TwitterActivity.class);
					x.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					 startActivity(x);
				}
			});
			return rootView;
		}
		
		/**
		 * Assigned by updateUILogin and read by the login button's listener each time it is
		 * clicked.
		 */
		private EditText edID, edPass;
		
		/**
		 * Marks a Twitter attempt and builds a session id from a generated id, "sid" and the
		 * device id. It stores that id in GlobalParameter.sid and opens the browser with it and
		 * the current time. twlogin later sends the same GlobalParameter.sid.
		 */
		private void loginByTwitter() {
			
			if (MainActivity.mThis.checkInternetConnection()) {
				GlobalParameter.tryTwLogin = true;
				GlobalParameter.sid = Core.getInstance().generateSessionId()+"sid"+GlobalParameter.deviceId;
				String url = "https://app.example/planetradio/twoauth/login.php?sid=" +GlobalParameter.sid+"&ts="+System.currentTimeMillis();
				MainActivity.mlog.i(className, "tw login url requested");
				Intent x = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(x);
			} else {
				MainActivity.mThis.setDialogInfo(MainActivity.mThis, "Error", "No internet connection");
			}
		}
		/**
		 * Same as the Twitter flow but for Facebook. It sets tryFbLogin, and fblogin sends the
		 * stored sid afterwards.
		 */
		private void loginByFacebook() {
			
			if (MainActivity.mThis.checkInternetConnection()) {
				GlobalParameter.tryFbLogin = true;
				GlobalParameter.sid = Core.getInstance().generateSessionId()+"sid"+GlobalParameter.deviceId;
				String url = "https://app.example/planetradio/fboauth/login.php?sid="+GlobalParameter.sid+"&ts="+System.currentTimeMillis();
				MainActivity.mlog.i(className, "fb login url requested");
				Intent x = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(x);
			} else {
				MainActivity.mThis.setDialogInfo(MainActivity.mThis, "Error", "No internet connection");
			}
		}
	/**
	 * Routes a code through m_handler so update() is called from that handler's thread; waitTimer
	 * uses it to report the timeout.
	 */
	private void updateHandler(int flag){
	  		
	  		Message message = m_handler.obtainMessage(flag);
	  		MainActivity.mlog.i(className, "sending message="+message);
	        m_handler.sendMessage(message);
	    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Needed so onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
		// Reports this screen to the activity's tracker under the class tag.
		MainActivity.mThis.goTracker(className);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflates the shared menu and makes the search item visible on this screen.
		inflater.inflate(R.menu.menu, menu);

		MenuItem menuItem = menu.findItem(R.id.menu_search);
		
		
		menuItem.setVisible(true);
		MainActivity.mlog.i(className, "LOGIN SOCIA "+ GlobalParameter.loginSocial + " "+ 
		GlobalParameter.loginSocial.equals("1"));
		
		SearchView searchView = (SearchView) menuItem.getActionView();
		searchView.setQueryHint(getString(R.string.search));
		// The search field starts white and is recoloured with the theme's text colour below when
		// a theme with a positive id is set.
		EditText ed = (EditText) searchView
				.findViewById(R.id.search_src_text);
		ed.setHintTextColor(MainActivity.mThis.getResources().getColor(
				R.color.nliveo_white));
		ed.setTextColor(MainActivity.mThis.getResources().getColor(
				R.color.nliveo_white));
		// SET Color Theme
		if (CacheEngine.mTheme!=null && CacheEngine.mTheme.getId()>0) {
			// The menu icon and the up arrow are tinted with the theme text colour through
			// SRC_ATOP, so only their visible pixels change.
			Drawable icMenu = menuItem.getIcon();
	        icMenu.setColorFilter(Color.parseColor(CacheEngine.mTheme.getTextColor()), PorterDuff.Mode.SRC_ATOP);
			Drawable upArrow = ( getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha)) ;
	        upArrow.setColorFilter(Color.parseColor(CacheEngine.mTheme.getTextColor()), PorterDuff.Mode.SRC_ATOP);
	        MainActivity.mThis.getSupportActionBar().setHomeAsUpIndicator(upArrow);
			
			ed.setHintTextColor(Color.parseColor(CacheEngine.mTheme.getTextColor()));
			ed.setTextColor(Color.parseColor(CacheEngine.mTheme.getTextColor()));
		}
		searchView.setOnQueryTextListener(onQuerySearchView);
		mSearchCheck = false;
	}

	/**
	 * Only a submitted query acts. Returning false from submit lets SearchView also perform its
	 * default action.
	 */
	private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String s) {
			goSearch(s);
			return false;
		}

		@Override
		public boolean onQueryTextChange(String s) {
			if (mSearchCheck) {
				
			}
			return false;
		}
	};
	/**
	 * Returns true for every item, including ones not matched here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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

	
	
	
	/**
	 * The query and needUpdate are set on FragmentSearch before the activity switches screens, so
	 * the search screen finds them when it is shown.
	 */
	public void goSearch(String s) {
		FragmentSearch.textToSearch = s;

		FragmentSearch.needUpdate = true;
		MainActivity.mThis.goSearch(s);
		
	}
	
	

	
	/**
	 * Shows an indeterminate dialog that the user cannot cancel. Its dismiss listener clears
	 * isTimerOn, so a timeout still pending afterwards does nothing.
	 */
	private void setProgressDialog (String msg) {
		pd = ProgressDialog.show(MainActivity.mThis,
				"", msg, true,
				false);
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				isTimerOn = false;
				MainActivity.mlog.i(className, "cancel progress dialog");
			}
		});
	}
	/**
	 * Shows the dialog and arms the timeout, then logs in on a new thread with loginSocial "0" and
	 * a fresh sid. Reply "3" becomes code 2 ("Password not match") and "2" becomes code 7 ("Login
	 * failed"). Anything else is parsed as user JSON.
	 */
	public void drlogin(final String email, final String pass){
		
		setProgressDialog("Please Wait...");
		waitTimer();
		
		Thread t =new Thread (new Runnable() {

			@Override
			public void run() {
				
				GlobalParameter.loginSocial="0";
				GlobalParameter.sid = Core.getInstance().generateSessionId()+"sid"+GlobalParameter.deviceId;
				
				Core.getInstance().login(email, pass,GlobalParameter.sid, new BasicAsyncCallback() {
					
					
					public void onComplete(String[] resp, Object state) {
						if (resp[0].equals("3")) {
							update(2);
						} else if (resp[0].equals("2")) {
							update(7);
						} else {
							// When the parse yields no user, throws, or onException fires, no code
							// is sent, and the dialog closes only through the 60-second timeout.
							String json = resp[0];
				    		
				    		User[] users;
							try {
								users = Core.getInstance().getUser(json);
								if (users.length>0) {
									 CacheEngine.mUser = users[0];
									 // Records which login route produced this user before it is
									 // saved; showFbMenuItem checks the same "1" value.
									 CacheEngine.mUser.setLoginSocial(GlobalParameter.loginSocial);
									 CacheEngine.saveUser();
									 // Code 3 closes the dialog and rebuilds the view as the
									 // profile.
									 update(3);
									}
							} catch (Exception e) {
								e.printStackTrace();
							}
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
	
	/**
	 * A no-argument Handler is bound to the looper of the thread that creates the fragment.
	 * handleMessage passes message.what straight to update().
	 */
	private final Handler m_handler = new Handler() {
        public void handleMessage(Message message){
        	MainActivity.mlog.i(className, "retrieve message="+message);
            update(message.what);
        }
	};
	
	/**
	 * The share item is shown only while a user is cached and loginSocial is "1", which fblogin
	 * sets.
	 */
	public void showFbMenuItem() {
		if (CacheEngine.mUser!=null && GlobalParameter.loginSocial.equals("1")) {
			if (MainActivity.menuFbShare!=null) 
			MainActivity.menuFbShare.setVisibility(View.VISIBLE);
		}
		else {
			if (MainActivity.menuFbShare!=null) 
				MainActivity.menuFbShare.setVisibility(View.GONE);
		}
	}
	
	
	//--------------------  UPDATE UI
			public View updateUI(LayoutInflater inflater,
					ViewGroup container) {
				// Falls back to the login form when no user is cached, for example when logout
				// calls this method.
				if (CacheEngine.mUser == null) {
					rootView = updateUILogin(inflater, container);
					rootView.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
					return rootView;
					 
				} else {
					// Inflates a new profile layout, so each call replaces every view reference
					// held in the fields.
					rootView = inflater.inflate(
							R.layout.fragment_profile, container, false);
					 
					 showFbMenuItem();
			        nickView= (TextView) rootView.findViewById(R.id.userNickname2);
			        nickView.setTypeface(face);
	                aboutmeView = (TextView) rootView.findViewById(R.id.userAboutMe);
	                aboutmeView.setTypeface(face);
	                infoView = (TextView) rootView.findViewById(R.id.userInfo);
	                infoView.setTypeface(face);
	                
			       
			        nickView.setText(CacheEngine.mUser.getNickname());
			       
			       // The about-me text shrinks with length. The 200 check runs after the 100
			       // check, so 250 characters ends at size 6 and 150 characters at size 8.
			       if (CacheEngine.mUser.getAbout_me()!= null && CacheEngine.mUser.getAbout_me().length()>=100)
 	                   aboutmeView.setTextSize(8);
 	                if (CacheEngine.mUser.getAbout_me()!= null && CacheEngine.mUser.getAbout_me().length()>=200)
 	                   aboutmeView.setTextSize(6);
			        	
			       aboutmeView.setText(CacheEngine.mUser.getAbout_me());
			      
			        infoView.setText("Following :"+CacheEngine.mUser.getNumFollowing()+" Followers:"+CacheEngine.mUser.getNumFollowed());
			        
			        
			        
			        // The lists are static and outlive the view, so they are cleared first or a
			        // rebuild would show every row twice.
			        tws.clear();
	                comments.clear();
	                follower.clear();
	                following.clear();
	                
	                createFloatingMenu();
	                // The lists restart from the user's first page, so paging goes on from page 1.
	                page1 = page2 = page3 = page4 = 1;
	                // An empty source list gets page 0 here. The flags are then set true, but
	                // loadMore still skips that list because it needs a positive page.
	                setAllAdapterList();
	                bolehLoadMore1 = true;
	    			bolehLoadMore2 = true;
	    			bolehLoadMore3 = true;
	    			bolehLoadMore4 = true;
			       
			        mHeaderPanel = (RelativeLayout) rootView.findViewById(R.id.userHeaderPanel); 
			        meAvatar =  (ImageView) rootView.findViewById(R.id.meAvatar);
				        
			        
		            // The avatar is loaded with rounded corners and shows the placeholder while
		            // loading and on error.
		            Transformation<Bitmap> transformation = new RoundedCornersTransformation(MainActivity.mThis, 10, 2);
			        Glide.with(MainActivity.mThis).load(CacheEngine.mUser.getImg_url())
			        .placeholder(R.drawable.placeholder_useravatar)
			        .error(R.drawable.placeholder_useravatar)
			        .bitmapTransform(transformation)
			        .into(meAvatar);
			        
			        rootView.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			        meAvatar.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Only URLs longer than 10 characters open the full image; a tap with
							// a shorter one does nothing.
							if (CacheEngine.mUser.getImg_url().length()>10)
							showImage();
						}
					});
			        // 214 dp converted to pixels; on a density of 2.0 this is 428 px, the height
			        // requested for cover bitmaps.
			        int sizeInDP = 214;
			        
					int coverHeight = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, sizeInDP, getResources()
									.getDisplayMetrics());
					
					
					if (mHeaderPanel!=null) {
						// The user's cover is used when its URL is longer than 5 characters,
						// otherwise the theme cover if a theme exists. setBackground is only
						// called on API 16 and above, so older devices keep the layout background.
						if (CacheEngine.mUser.getCover_url() !=null && CacheEngine.mUser.getCover_url().length()>5) {
								Glide.with(this).load(CacheEngine.mUser.getCover_url()).asBitmap().into(
								new SimpleTarget<Bitmap>(MainActivity.screenW, coverHeight) {
									@Override
									public void onResourceReady(Bitmap resource,
											GlideAnimation<? super Bitmap> glideAnimation) {
										Drawable drawable = new BitmapDrawable(
												resource);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
										{
										mHeaderPanel.setBackground(drawable);
										}
									}
								});
							
								
						}
						// Before any theme is chosen there is none (mTheme null); the header then
						// keeps its layout background.
						else if (CacheEngine.mTheme != null) {
							Glide.with(this).load(CacheEngine.mTheme.getCover()).asBitmap().into(
									new SimpleTarget<Bitmap>(MainActivity.screenW, coverHeight) {
										@Override
										public void onResourceReady(Bitmap resource,
												GlideAnimation<? super Bitmap> glideAnimation) {
											Drawable drawable = new BitmapDrawable(
													resource);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
											{
												mHeaderPanel.setBackground(drawable);
											}
										}
									});
						}
					}
					
			        // Raises the header above the pager so it casts the toolbar's elevation
			        // shadow.
			        ViewCompat.setElevation(rootView.findViewById(R.id.header), MainActivity.mThis.getResources().getDimension(R.dimen.toolbar_elevation));
			        						
					// A fresh adapter is built on every rebuild with the activity's support
					// fragment manager; its constructor also sets the four tab fields.
					mPagerAdapter = null;
					MainActivity.mlog.i("masuk create pagetAdapter", "OK");
					mPagerAdapter =	new NavigationAdapter(
									MainActivity.mThis.getSupportFragmentManager());
					mPager = (ViewPager) rootView.findViewById(R.id.pager);
					mPager.setAdapter(mPagerAdapter);
		            
		            mOverlayView = rootView.findViewById(R.id.overlay);
		            // Both sizes come from resources in pixels, and all translation limits below
		            // are derived from them.
		            mFlexibleSpaceHeight = MainActivity.mThis.getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
		            mTabHeight = MainActivity.mThis.getResources().getDimensionPixelSize(R.dimen.tab_height);
		            
		            pagerWraper = (FrameLayout) rootView.findViewById(R.id.pager_wrapper);
		            // The top padding places the pager just under the header area.
		            pagerWraper.setPadding(0, mFlexibleSpaceHeight, 0, 0);
		          
		            slidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
		            slidingTabLayout.setFontSize(10);
		            slidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
		            slidingTabLayout.setSelectedIndicatorColors(MainActivity.mThis.getResources().getColor(R.color.accent));
		            slidingTabLayout.setDistributeEvenly(true);
		            // SET COLOR THEME
		            if (CacheEngine.mTheme!=null && CacheEngine.mTheme.getId()>0) {
		            	slidingTabLayout.setBgColor(Color.parseColor(CacheEngine.mTheme.getSecColor()));
		            	rootView.findViewById(R.id.header).setBackgroundColor(Color.parseColor(CacheEngine.mTheme.getMainColor()));
		            }
		            
		    		// Tabs are bound to the pager, then given a top margin of flexible space minus
		    		// tab height, which puts them along the header's bottom edge.
		    		slidingTabLayout.setViewPager(mPager);
		    		((FrameLayout.LayoutParams) slidingTabLayout.getLayoutParams()).topMargin = mFlexibleSpaceHeight - mTabHeight;
		    		
		    		// SET ADAPTER STAFF
		    		if (timelinesTab != null && timelinesTab.getAdapter() != null) {
		    				// The static lists were just refilled, so any tab adapter that already
		    				// exists is told to redraw.
		    				timelinesTab.getAdapter().notifyDataSetChanged();
		    		}
		    		if (commentsTab != null && commentsTab.getAdapter() != null) {
		    				commentsTab.getAdapter().notifyDataSetChanged();
		    		}
		    		if (followingTab != null && followingTab.getAdapter() != null) {
		    				followingTab.getAdapter().notifyDataSetChanged();
		    		}
		    		if (followerTab != null && followerTab.getAdapter() != null) {
		    				followerTab.getAdapter().notifyDataSetChanged();
		    		}
		            
		            // Touch slop and maximum fling speed are read once per build from this
		            // screen's ViewConfiguration.
		            vc = ViewConfiguration.get(getActivity());
		            mSlop = vc.getScaledTouchSlop();
		            mMaximumVelocity = vc.getScaledMaximumFlingVelocity();
		            mInterceptionLayout = (TouchInterceptionFrameLayout) rootView.findViewById(R.id.container);

		            mInterceptionLayout.setScrollInterceptionListener(mInterceptionListener);
		            mScroller = new OverScroller(MainActivity.mThis.getApplicationContext());
		            // Runs after layout, when rootView has a height. For example, with a root of
		            // 1000 px, flexible space 480 and tabs 96, the container becomes 1576 px, so
		            // even at the top limit of -384 its bottom sits at 1192.
		            ScrollUtils.addOnGlobalLayoutListener(mInterceptionLayout, new Runnable() {
		                @Override
		                public void run() {
		                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInterceptionLayout.getLayoutParams();
		                    lp.height = getScreenHeight() + mFlexibleSpaceHeight + mTabHeight;
		                    mInterceptionLayout.requestLayout();
		                    // Re-applies the current translation to the new header views.
		                    updateFlexibleSpace();
		                }
		            });
					return rootView;

				}
			}
			
			/**
			 * Shows the cached user's full avatar in a dialog, with the placeholder while loading
			 * and on error.
			 */
			public void showImage() {
				final Dialog popup = new Dialog(MainActivity.mThis);
	      		popup.setContentView(R.layout.custom_fullimage);
	      		
	      		ImageView imageView = (ImageView) popup
	      				.findViewById(R.id.fullimage);
	      		Glide.with(MainActivity.mThis)
	      				.load(CacheEngine.mUser.getImg_url())
	      				.placeholder(R.drawable.placeholder_useravatar)
	      				.error(R.drawable.placeholder_useravatar).into(imageView);
	      		
	      		
	      		popup.show();
	      		
			}
			
			/**
			 * Shows the avatar on a transparent dialog in an ImageView that fills the dialog, with
			 * no placeholder while loading.
			 */
			public void showImage2 () {
				Dialog dialog = new Dialog(getActivity());
				dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						//nothing;
					}
				});

				ImageView imageView = new ImageView(getActivity());
				MainActivity.mlog.i(className, "AVATAR "+ CacheEngine.mUser.getImg_url());
				Glide.with(MainActivity.mThis)
                .load(CacheEngine.mUser.getImg_url())
                .error(R.drawable.placeholder_useravatar)
                .into(imageView);
				dialog.addContentView(imageView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				dialog.show();
			}
			
			/**
			 * This is rootView's height, not the device's; it is 0 before layout, and updateUI
			 * reads it inside the global layout callback.
			 */
			protected int getScreenHeight() {
		        return rootView.getHeight();
		    }

			/**
			 * Clears and saves the cached user first, so the following updateUI call builds the
			 * login form. The floating menu is hidden before the rebuild, and goProfile runs after
			 * it.
			 */
			public void logout() {
				CacheEngine.mUser = null;
				CacheEngine.saveUser();
				MainActivity.mThis.initIklan();
				hideFloatingMenu();
				 updateUI(mLayoutInflater,mContainer);
				 MainActivity.mThis.goProfile();
			}
			
			
			@Override
			public void onResume(){
				super.onResume();
				// Re-applies the activity theme each time the fragment returns to the foreground.
				MainActivity.mThis.applyTheme();
			}
			
			/**
			 * Colours the overlay with the theme's main colour and loads the theme background into
			 * the pager wrapper at screen size. With no user it also loads the theme cover into
			 * the header. Any exception, such as one from a null theme, is logged and leaves the
			 * views as inflated.
			 */
			public void initTheme() {
				try {
					if (mOverlayView!=null)
					mOverlayView.setBackgroundColor(Color.parseColor(CacheEngine.mTheme.getMainColor()));
					
				int sizeInDP = 214;
				int coverHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, sizeInDP, getResources()
					.getDisplayMetrics());
					
					if (pagerWraper!=null) {
						Glide.with(this).load(CacheEngine.mTheme.getBg1()).asBitmap().into(
								new SimpleTarget<Bitmap>(MainActivity.screenW, MainActivity.screenH) {
									@Override
									public void onResourceReady(Bitmap resource,
											GlideAnimation<? super Bitmap> glideAnimation) {
										Drawable drawable = new BitmapDrawable(
												resource);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
										{
											pagerWraper.setBackground(drawable);
										}
									}
								});
					
					// The cover is set here only when no user is signed in; for a signed-in user,
					// updateUI chooses it.
					if (CacheEngine.mUser==null) {
						if (mHeaderPanel!=null) {
                       	
							Glide.with(this).load(CacheEngine.mTheme.getCover()).asBitmap().into(
                          new SimpleTarget<Bitmap>(MainActivity.screenW, coverHeight) {
                         @Override
                       public void onResourceReady(Bitmap resource,
                           GlideAnimation<? super Bitmap> glideAnimation) {
                               Drawable drawable = new BitmapDrawable(
                               resource);
                               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                               {
                                mHeaderPanel.setBackground(drawable);
                               }
                         }
                      });
						}
					}
					
					
					
					}
				}
			    catch (Exception e) {
			      MainActivity.mlog.i(className, "INIT THEME PROFILE "+ CacheEngine.mTheme);
			      e.printStackTrace();
			  }
			}
			
			/**
			 * Posts to the UI thread because callers include worker threads. Every code first
			 * closes the dialog and removes the timeout, so a code without a case, such as 10,
			 * does only that.
			 */
			private void update(final int code){
		        MainActivity.mlog.i(className, "update");
		        MainActivity.mThis.runOnUiThread(new Runnable () {public void run() {	
		        	
		        	if(pd!=null && pd.isShowing()){
						pd.dismiss();
					}
		        	taskHandler.removeCallbacks(timeoutRunnable);
				
		        	// Codes 3, 5 and 6 rebuild the profile after a login or refresh, and 5 also
		        	// shows the floating menu. Codes 2, 4 and 7 show error dialogs, 9 opens
		        	// ProfilePopup, 90 to 93 hide the footer and spinner, and 100 is the timeout
		        	// toast.
		        	switch (code) {
		        	case 1:
		        		isTimerOn = false;
		        	break;
		        	case 2:
		        		isTimerOn = false;
		        		MainActivity.mThis.setDialogInfo(
		        				MainActivity.mThis, "Error", "Password not match");
		        	break;
		        	case 3:
		        		isTimerOn = false;
		        		hideFloatingMenu();
		        		 updateUI(mLayoutInflater, mContainer);
		        		 MainActivity.mThis.goProfile();
			        break;
			        case 4:
			        	isTimerOn = false;
			        	MainActivity.mThis.setDialogInfo(
		        				MainActivity.mThis, "Error", "User not exist");
				        
				    break;
			        case 5:
			        	isTimerOn = false;
			        	updateUI(mLayoutInflater, mContainer);
			        	showFloatingMenu();
			    		MainActivity.mThis.goProfile();
				        
					break;
					case 6:
						isTimerOn = false;
						updateUI(mLayoutInflater, mContainer);
						MainActivity.mThis.goProfile();
					    break;
					case 7:
						isTimerOn = false;
						 MainActivity.mThis.setDialogInfo(
								 MainActivity.mThis, "Error", "Login failed");
					    break;
					case 90:
						footer.setVisibility(View.GONE);
						pb.setVisibility(View.GONE);
					break;
					case 91:
						footer.setVisibility(View.GONE);
						pb.setVisibility(View.GONE);
					break;
					case 92:
						footer.setVisibility(View.GONE);
						pb.setVisibility(View.GONE);
					break;
					case 93:
						footer.setVisibility(View.GONE);
						pb.setVisibility(View.GONE);
					break;
					case 9:
						isTimerOn = false;
						
						Intent x = new Intent(getActivity(), ProfilePopup.class);
						x.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(x);
						
				    break;
					case 100:
						 // Code 100 leaves isTimerOn alone because the timeout runnable has
						 // already cleared it.
						 Toast.makeText(MainActivity.mThis, "Connection time out", Toast.LENGTH_SHORT).show();
					break;
		           
		            }
		        }});
		    }
			
			 /**
			  * Fills the four tab lists in tab order. Each one copies from the cached user and
			  * marks an empty list as finished.
			  */
			 private void setAllAdapterList() {
					setTimelineAdapterList();
					setCommentAdapterList();
					setFollowingAdapterList();
					setFollowerAdapterList();
				}
			
			/**
			 * Locks on the user's timelines array while copying its rows into tws in order. An
			 * empty array sets page1 to 0 and clears its flag, so that list is never paged.
			 */
			private void setTimelineAdapterList() {
				if (CacheEngine.mUser != null) {
								
						synchronized (CacheEngine.mUser.getTimelines()) {
					int s = CacheEngine.mUser.getTimelines().length;
					MainActivity.mlog.i(className, "TIMELINE " + s);
					
					if(s == 0){
						page1 = 0;
						bolehLoadMore1 = false;
					}
					for (int i = 0; i < s; i++) {
						tws.add(CacheEngine.mUser.getTimelines()[i]);
						
					}
	
					}
				}
			}
			/**
			 * Same as the timelines copy, but for the user's comments into comments, using page2
			 * and flag 2.
			 */
			private void setCommentAdapterList() {
				if (CacheEngine.mUser != null) {
				synchronized (CacheEngine.mUser.getUComments()) {
					
					int s = CacheEngine.mUser.getUComments().length;
					MainActivity.mlog.i(className, "COMMENT " + s);
					if(s == 0){
						page2 = 0;
						bolehLoadMore2 = false;
					}
					for (int i = 0; i < s; i++) {
						comments.add(CacheEngine.mUser.getUComments()[i]);
					}
	
					}
				}
			}

			/**
			 * Same copy for the following list, using page3 and flag 3.
			 */
			private void setFollowingAdapterList() {
				if (CacheEngine.mUser != null) {
				synchronized (CacheEngine.mUser.getFollowing()) {
					int s = CacheEngine.mUser.getFollowing().length;
					MainActivity.mlog.i(className, "FOLLOWING " + s);
					
					if(s == 0){
						page3 = 0;
						bolehLoadMore3 = false;
					}
					for (int i = 0; i < s; i++) {
						following.add(CacheEngine.mUser.getFollowing()[i]);
					}
					}
				}
			}

			/**
			 * Same copy for the followers list, using page4 and flag 4.
			 */
			private void setFollowerAdapterList() {
				if (CacheEngine.mUser != null) {
				synchronized (CacheEngine.mUser.getFollowers()) {
					int s = CacheEngine.mUser.getFollowers().length;
					MainActivity.mlog.i(className, "FOLLOWER " + s);
					
					if(s == 0){
						page4 = 0;
						bolehLoadMore4 = false;
					}
					for (int i = 0; i < s; i++) {
						follower.add(CacheEngine.mUser.getFollowers()[i]);
					}
	
					}
				}
			}
			
			/**
			 * Checks a Facebook login with the sid that loginByFacebook put in the browser URL.
			 * loginSocial becomes "1", and a parsed user is cached and saved before code 5 is
			 * sent.
			 */
			public void fblogin(){
				setProgressDialog("Checking FBLogin..");
				waitTimer();
				
				Thread t =new Thread (new Runnable() {

					@Override
					public void run() {
						GlobalParameter.loginSocial = "1";
						Core.getInstance().fblogin(GlobalParameter.sid,new BasicAsyncCallback() {
							
							
							public void onComplete(String[] resp, Object state) {
								String json = resp[0];
					    		
					    		User[] users;
								try {
									users = Core.getInstance().getUser(json);
									if (users!=null && users.length>0) {
										 CacheEngine.mUser = users[0];
										 CacheEngine.mUser.setLoginSocial(GlobalParameter.loginSocial);
										 CacheEngine.saveUser();
										 update(5);
										}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
							
							
							public void onException(Exception e, Object state) {
								e.printStackTrace();
							}				
						});
						
						// Cleared once Core.fblogin returns on the worker thread, whether or not
						// its reply has arrived yet.
						GlobalParameter.tryFbLogin = false; // SET TRY LOGIN FALSE
					}
					
					});
					t.start();
			}
			
			/**
			 * The Twitter counterpart of fblogin. It sets loginSocial to "2" and sends code 6 once
			 * a user is cached.
			 */
			public void twlogin(){
				setProgressDialog("Checking Twitter Login .. ");
				waitTimer();
				
				Thread t =new Thread (new Runnable() {

					@Override
					public void run() {
						GlobalParameter.loginSocial = "2";
						Core.getInstance().twlogin(GlobalParameter.sid,new BasicAsyncCallback() {
							
							
							public void onComplete(String[] resp, Object state) {
								String json = resp[0];
					    		
					    		User[] users;
								try {
									users = Core.getInstance().getUser(json);
									if (users!=null && users.length>0) {
										 CacheEngine.mUser = users[0];
										 CacheEngine.mUser.setLoginSocial(GlobalParameter.loginSocial);
										 CacheEngine.saveUser();
										 update(6);
										}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							
							public void onException(Exception e, Object state) {
								e.printStackTrace();
							}				
						});
						GlobalParameter.tryTwLogin = false; // SET TRY LOGIN FALSE
					}
					
					});
					t.start();
			}
			
			/**
			 * Clears the updateUser flag, then fetches a fresh copy of the cached user by id.
			 */
			public void updateMyProfile() {
				GlobalParameter.updateUser = false;
				if (CacheEngine.mUser!=null) {
				setProgressDialog("Please Wait...");
				waitTimer();
				
				Thread t =new Thread (new Runnable() {

					@Override
					public void run() {
						Core.getInstance().getUser(CacheEngine.mUser.getId(),
								 new BasicAsyncCallback() {
							
							
							 public void onComplete(Object[] resp, Object state) {
								 User[] users =(User[]) resp;
	          		
	          					// The cache is replaced only when the reply's id equals the cached
	          					// user's id, so a reply for another user never overwrites it. Code
	          					// 5 is sent only in that case; otherwise the dialog waits for the
	          					// timeout.
	          					if (users!=null && CacheEngine.mUser!=null 
		          						&& users.length>0 && users[0].getId().equals(CacheEngine.mUser.getId())) {
		          							 CacheEngine.mUser = users[0];
											 CacheEngine.mUser.setLoginSocial(GlobalParameter.loginSocial);
											 CacheEngine.saveUser();
		          				
							 update(5);}
							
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
			 * Fetches another user by id for the profile popup, behind the dialog and timeout.
			 */
			public void getUser(final String userid) {
				setProgressDialog("Please wait..");
				waitTimer();
				
				Thread t =new Thread (new Runnable() {

					@Override
					public void run() {
						Core.getInstance().getUser(userid, new BasicAsyncCallback() {
			          		
			          		
							 public void onComplete(Object[] resp, Object state) {
							 User[] users =(User[]) resp;
			          		
			          		// A null reply sends nothing. A found user who is not the signed-in
			          		// one is stored in ProfilePopup.mCurrentUser and code 9 opens the
			          		// popup. An empty reply, or the signed-in user's own id, sends 10,
			          		// which only closes the dialog.
			          		if (users!=null) {
			          			if (CacheEngine.mUser == null) {
			          				if (users.length>0 ) {
			          					ProfilePopup.mCurrentUser = users[0];
			          					update(9);
			          				} 
			          				else {
			          					update(10);
			          				}
			          			} else {
			          				if (users.length>0 && users[0].getId().equals(CacheEngine.mUser.getId()))
			          			{
			          				update(10);
			          			} else if(users.length>0) {
			          				ProfilePopup.mCurrentUser = users[0];
			          				update(9);
			          			} else {
			          				update(10);
			          			}
			          		}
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
			
			
			/**
			 * Mode 8 pages the timelines, 9 the following and 10 the followers, one request per
			 * list at a time; a page without rows (null) ends its list. The comments tab (mode 3)
			 * has no page call, so it keeps the rows the user came with.
			 */
			@Override
			public void loadMore(int mode) {
				MainActivity.mlog.i(className, "LOADMORE "+ mode);
				// Each flag is cleared before its request, so repeated scroll calls during a
				// request are ignored. A non-null page is appended and the page number advances,
				// for example from 2 to 3. A null page sets -1 and keeps the flag off.
				if (mode == 8 && bolehLoadMore1 && page1 > 0) {
					bolehLoadMore1 = false;
					Core.getInstance().getTimelines(page1, CacheEngine.mUser.getId(), new BasicAsyncCallback() {
						public void onComplete(Object[] resp, Object state) {
							if (resp != null) tws.addAll(Arrays.asList((Comment[]) resp));
							page1 = resp == null ? -1 : page1 + 1;
							bolehLoadMore1 = resp != null;
						}
					});
				} else if (mode == 9 && bolehLoadMore3 && page3 > 0) {
					bolehLoadMore3 = false;
					Core.getInstance().getFollowing(page3, CacheEngine.mUser.getId(), new BasicAsyncCallback() {
						public void onComplete(Object[] resp, Object state) {
							if (resp != null) following.addAll(Arrays.asList((User[]) resp));
							page3 = resp == null ? -1 : page3 + 1;
							bolehLoadMore3 = resp != null;
						}
					});
				} else if (mode == 10 && bolehLoadMore4 && page4 > 0) {
					bolehLoadMore4 = false;
					Core.getInstance().getFollower(page4, CacheEngine.mUser.getId(), new BasicAsyncCallback() {
						public void onComplete(Object[] resp, Object state) {
							if (resp != null) follower.addAll(Arrays.asList((User[]) resp));
							page4 = resp == null ? -1 : page4 + 1;
							bolehLoadMore4 = resp != null;
						}
					});
				}
			}
			@Override
			public void onClickAdapter(int mode, int pos) {
				// Click modes use their own numbering: 0 following, 1 followers, 2 comments, 3
				// timelines, unlike loadMore's 8, 9 and 10.
				if (mode == 0) {
					 // get throws when pos is outside the list, and a null entry is skipped
					 // without a request.
					 User user = following.get(pos);
					 if (user!=null)
						 getUser(""+user.getId());
				} else if (mode == 1) {
					 User fl = follower.get(pos);
					 if (fl!=null)
						 getUser(""+fl.getId());
					
				} else if (mode == 2) {
					 Comment comment = comments.get(pos);
					 if (comment!=null) {
						 // A comment row opens its author's profile through user_id rather than
						 // the comment itself.
						 getUser(""+comment.getUser_id());
					}
				} else if (mode == 3) {
					 Comment comment = tws.get(pos);
					 if (comment!=null)
						 getUser(""+comment.getUser_id());
				}
			}
			
			/**
			 * Only the button is null-checked. The icons and menu are assumed to have been built
			 * in the same createFloatingMenu call, with edit at index 0 and logout at index 1.
			 */
			public void hideFloatingMenu() {
				if (rightLowerButton!=null) {
					rightLowerButton.setVisibility(View.INVISIBLE);
					iconEdit.setVisibility(View.INVISIBLE);
					iconLogout.setVisibility(View.INVISIBLE);
					rightLowerMenu.getSubActionItems().get(0).view.setVisibility(View.INVISIBLE);
					rightLowerMenu.getSubActionItems().get(1).view.setVisibility(View.INVISIBLE);
				}
			}
			
			/**
			 * The visibility counterpart of hideFloatingMenu, with the same assumptions.
			 */
			public void showFloatingMenu() {
				if (rightLowerButton!=null) {
					rightLowerButton.setVisibility(View.VISIBLE);
					iconEdit.setVisibility(View.VISIBLE);
					iconLogout.setVisibility(View.VISIBLE);
					rightLowerMenu.getSubActionItems().get(0).view.setVisibility(View.VISIBLE);
					rightLowerMenu.getSubActionItems().get(1).view.setVisibility(View.VISIBLE);
				}
			}	
			
			/**
			 * Does nothing without a cached user. Any earlier button is hidden before a new one is
			 * built, since the old views are replaced rather than reused.
			 */
			public void createFloatingMenu() {
				if (CacheEngine.mUser!= null)
	            {
	            if (fabIconNew !=null) hideFloatingMenu();
	            fabIconNew = new ImageView(MainActivity.mThis);
				fabIconNew.setImageDrawable(MainActivity.mThis.getResources().getDrawable(R.drawable.ic_action_new_light));
				
				
	            rightLowerButton = new FloatingActionButtonFragment.Builder(getActivity())
	                    .setContentView(fabIconNew)
	                    .build();
	            
	            fabIconNew.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MainActivity.mlog.i(className, "ICON CLIK");
						// The main button toggles the menu, with animation in both directions.
						if (rightLowerMenu.isOpen()) {
							rightLowerMenu.close(true);
						}
						else {
							rightLowerMenu.open(true);
						}
						
					}
				});
	            SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(getActivity());
	            
	            View.OnClickListener editClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent x = new Intent(MainActivity.mThis, EditProfileScreen.class);
						x.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						 startActivity(x);
						
					}
				};
				
	            View.OnClickListener logoutClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Logs out first, so showFbMenuItem then sees no user and hides the share
						// item.
						logout();
						showFbMenuItem();
					}
				};
	            
	            iconEdit = new ImageView(getActivity());
	            iconLogout = new ImageView(getActivity());
	            
	            iconEdit.setClickable(true);
	            iconLogout.setClickable(true);
	            
	            iconEdit.setImageDrawable(MainActivity.mThis.getResources().getDrawable(R.drawable.ic_edit2_floating));
	            iconLogout.setImageDrawable(MainActivity.mThis.getResources().getDrawable(R.drawable.ic_logout_floating));
	            
	           if (CacheEngine.mUser==null) {
	            rightLowerMenu = new FloatingActionMenu.Builder(getActivity())
	            
	                    .addSubActionView(rLSubBuilder.setContentView(iconEdit).build())
	                    .addSubActionView(rLSubBuilder.setContentView(iconLogout).build())
	                    .attachTo(rightLowerButton)
	                    
	                    
	                    .build();
	            }  else {
			        // Listeners are attached by index, matching the order of addSubActionView: 0
			        // edit, 1 logout.
			        rightLowerMenu = new FloatingActionMenu.Builder(getActivity())
			                .addSubActionView(rLSubBuilder.setContentView(iconEdit).build())
			                .addSubActionView(rLSubBuilder.setContentView(iconLogout).build())
			                .attachTo(rightLowerButton)
			                
			                .build();
			        
			      
			        
			     // Set listeners
				     rightLowerMenu.getSubActionItems().get(0).view.setOnClickListener(editClickListener);
				     rightLowerMenu.getSubActionItems().get(1).view.setOnClickListener(logoutClickListener);
		        
			        
	           }
	            // Listen menu open and close events to animate the button content view
	            rightLowerMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
	                @Override
	                public void onMenuOpened(FloatingActionMenu menu) {
	                    // Rotate the icon of rightLowerButton 45 degrees clockwise
	                	fabIconNew.setRotation(0);
	                    PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 45);
	                    ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder( fabIconNew, pvhR);
	                    animation.start();
	                }

	                @Override
	                public void onMenuClosed(FloatingActionMenu menu) {
	                    // Rotate the icon of rightLowerButton 45 degrees counter-clockwise
	                	fabIconNew.setRotation(45);
	                    PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
	                    ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabIconNew, pvhR);
	                    animation.start();
	                }
	            });
	            }
	        }
		//---------------------- LISTENER TOUCH
			//FROM Parallax scrolling
			 private void updateLayout() {
		        // Polls the fling scroller and clamps its position into the container's range.
		        // With flexible space 384, a currY of -500 becomes -384. While the scroller runs,
		        // the position is applied and the next poll is posted; polling stops when
		        // computeScrollOffset returns false.
		        boolean needsUpdate = false;
		        float translationY = 0;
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
			  * Finds the view with id scroll inside the current page's fragment. It returns null
			  * when there is no fragment or the fragment has no view yet.
			  */
			 private Scrollable getCurrentScrollable() {
			        Scrollable view = null;
			        Fragment fragment = getCurrentFragment();
			        if (fragment == null) {
			            return null;
			        }
			        View viewWrapper = fragment.getView();
			        if (viewWrapper != null) {
			            view = (Scrollable) viewWrapper.findViewById(R.id.scroll);
			        }
			        return view;
			    }
		 private TouchInterceptionFrameLayout.TouchInterceptionListener mInterceptionListener = new TouchInterceptionFrameLayout.TouchInterceptionListener() {
		        
			        @Override
			        public boolean shouldInterceptTouchEvent(MotionEvent ev, boolean moving, float diffX, float diffY) {
			            if (!mScrolled &&
			                    mSlop < Math.abs(diffX) && Math.abs(diffY) < Math.abs(diffX)) {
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
			            // Positive diffY is intercepted only while the container is above its rest
			            // position, and negative diffY only while it can still rise. At -384 with
			            // flexible space 384, a diffY of -10 is not intercepted, so the list
			            // scrolls instead.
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
			            // A down event stops any fling, resets the tracker and records the pointer
			            // and the starting translation that later moves and the fling rely on.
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
			            int flexibleSpace = mFlexibleSpaceHeight - mTabHeight;
			            // Applies the move and clamps it, so -380 plus -10 becomes -384 and the
			            // container never passes its limits.
			            float translationY = ScrollUtils.getFloat(
			                    ViewHelper.getTranslationY(mInterceptionLayout) + diffY,
			                    -flexibleSpace,
			                    0);
			            // Velocity is tracked on an offset copy, so the original event is left
			            // unchanged for the views that receive it.
			            MotionEvent e = MotionEvent.obtainNoHistory(ev);
			            e.offsetLocation(0, translationY - mBaseTranslationY);
			            mVelocityTracker.addMovement(e);
			            updateFlexibleSpace(translationY);
			        }

			        @Override
			        public void onUpOrCancelMotionEvent(MotionEvent ev) {
			            mScrolled = false;
			            if (mVelocityTracker != null) {
			                // Velocity is in pixels per second (units of 1000 ms), capped at
			                // mMaximumVelocity. The fling starts at the current translation and is
			                // bounded to minY..0; updateLayout is then posted to animate it.
			                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			                int velocityY = (int) mVelocityTracker.getYVelocity(mActivePointerId);
			                mActivePointerId = INVALID_POINTER;
			                mScroller.forceFinished(true);
			                int baseTranslationY = (int) ViewHelper.getTranslationY(mInterceptionLayout);
			                int minY = -(mFlexibleSpaceHeight - mTabHeight);
			                int maxY = 0;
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
		 * Re-applies the container's current translation, for example after a relayout.
		 */
		private void updateFlexibleSpace() {
	        updateFlexibleSpace(ViewHelper.getTranslationY(mInterceptionLayout));
	    }

		 private void updateFlexibleSpace(float translationY) {

	        // The header moves at half the container's speed, but never higher than the action bar
	        // height minus the overlay height; a translation of -200 moves it to -100.
	        ViewHelper.setTranslationY(mInterceptionLayout, translationY);
	        int minOverlayTransitionY = getActionBarSize() - mOverlayView.getHeight();
	        ViewHelper.setTranslationY(mHeaderPanel, ScrollUtils.getFloat(translationY / 2, minOverlayTransitionY, 0));

	        // Change alpha of overlay
	        float flexibleRange = mFlexibleSpaceHeight - getActionBarSize();
	        // Overlay alpha is -translation divided by (flexible space minus action bar), clamped
	        // to 0..1. For 480 and 112 the range is 368, so a translation of -184 gives 0.5.
	        ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat(-translationY / flexibleRange, 0, 1));

	        // Scale title text
	        float scale = 1 + ScrollUtils.getFloat((flexibleRange + translationY - mTabHeight) / flexibleRange, 0, MAX_TEXT_SCALE_DELTA);
	        // Scale is 1 + clamp((range + t - tab) / range, 0, 0.3). With range 368 and tab 96, t
	        // = 0 gives 272/368, clamped to 1.3, and t = -300 gives a negative value, so the scale
	        // is 1.0. The pivot is set first so the title grows from its top start corner.
	        setPivotXToTitle();
	        ViewHelper.setPivotY(nickView, 0);
	        ViewHelper.setScaleX(nickView, scale);
	        ViewHelper.setScaleY(nickView, scale);
	        ViewHelper.setScaleX(meAvatar, scale);
	        ViewHelper.setScaleY(meAvatar, scale);
	    }
		
		
		 /**
		  * Reads actionBarSize from the activity's styled attributes in pixels, falling back to -1
		  * if it is not defined, and recycles the TypedArray afterwards.
		  */
		 protected int getActionBarSize() {
		        TypedValue typedValue = new TypedValue();
		        int[] actionBarSizeAttr = new int[] { R.attr.actionBarSize };
		        int indexOfAttrActionBarSize = 0;
		        TypedArray a = MainActivity.mThis.obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
		        int actionBarSize = a.getDimensionPixelSize(indexOfAttrActionBarSize, -1);
		        a.recycle();
		        return actionBarSize;
		    }
		 
		 /**
		  * Asks the adapter for the fragment at the pager's current position; getCurrentScrollable
		  * checks the result for null.
		  */
		 private Fragment getCurrentFragment() {
		   return mPagerAdapter.getItemAt(mPager.getCurrentItem());
		    }
		 
		  
		 
		
		/**
		 * In right-to-left layouts on API 17 and above, the pivot is the content width, so the
		 * title scales from its right edge; otherwise it scales from the left.
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		private void setPivotXToTitle() {
		    Configuration config = MainActivity.mThis.getResources().getConfiguration();
		    if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT
		            && config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
		        ViewHelper.setPivotX(nickView, getActivity().findViewById(android.R.id.content).getWidth());
		    } else {
		        ViewHelper.setPivotX(nickView, 0);
		    }
		}
		
		/**
		 * These static pager views are reassigned by each profile rebuild.
		 */
		public static FrameLayout pagerWraper;
		public static View mOverlayView;
		public static SlidingTabLayout slidingTabLayout;
		
		public static NavigationAdapter mPagerAdapter;
		public static ViewPager mPager;
		//------------- Pager Adapter
		private static class NavigationAdapter extends CacheFragmentStatePagerAdapter {

			/**
			 * Calls createItem for every title, so all four static tab fields are set as soon as
			 * the adapter exists.
			 */
			public NavigationAdapter(FragmentManager fm) {
				super(fm);
				for (int i = 0; i < TITLES.length; i++) {
					createItem(i);
				}
			}

			@Override
			protected Fragment createItem(int position) {
				MainActivity.mlog.i(className, "CREATE ITEM "+ position);
				
				Fragment f;
				switch (position) {
				case 0:
					// Each tab gets the mode that loadMore checks: 8 timelines, 3 comments, 9
					// following, 10 followers.
					f = timelinesTab = timelinesTab.newInstance(8);
					break;
				case 1:
					f = commentsTab = commentsTab.newInstance(3);
					break;
				case 2:
					f = followingTab = followingTab.newInstance(9);
					break;
				case 3:
					f = followerTab = followerTab.newInstance(10);
					break;
				default:
					f = new ViewPagerTab2WebViewFragment();
				}
				return f;
			}

			@Override
			public int getCount() {
				// The count comes from TITLES, so positions run from 0 to 3 and each one has its
				// own case in createItem.
				return TITLES.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}
		}
}
