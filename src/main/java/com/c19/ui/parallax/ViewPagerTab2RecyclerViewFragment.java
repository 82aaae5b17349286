/*
 * Shows one list in a RecyclerView inside a pager, with the list chosen by an integer mode passed
 * through the fragment arguments. onCreateView reads the mode once and picks the parent callback
 * from a static instance field of another screen. It then sets up a vertical LinearLayoutManager
 * and calls one add method, which wraps a shared static list in an adapter and attaches it. Scroll
 * callbacks go to the activity if it implements ObservableScrollViewCallbacks, otherwise to the
 * live fragment. A separate scroll listener asks parent.loadMore(mode) for more data while
 * setLoading(false) is in effect.
 */
package com.c19.ui.parallax;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.c19.diradio.FragmentLive;
import com.c19.diradio.FragmentProfile;
import com.c19.diradio.FragmentReclist;
import com.c19.diradio.MainActivity;
import com.c19.diradio.Mp3Adapter;
import com.c19.diradio.PlaylistAdapter;
import com.c19.diradio.ProfilePopup;
import com.c19.diradio.R;
import com.c19.diradio.UserCommentRecyclerAdapter;
import com.c19.diradio.UserFollowAdapter;
import com.c19.diradio.UserRatingRecyclerAdapter;
import com.c19.diradio.UserTwRecyclerAdapter;
import com.c19.util.CacheEngine;

// Fragment used in Viewpager to show recyclerview   
// Mode: 0 -comments, 1 - rating, 2 - tweets ( used in FragmentLive when TimeLine is activ in Pager) 
// Mode: 3 -comments, 
// Mode: 4 -Profile timeline, 5 - Profile comments , 6-Profile follower 7-Profile following
// Mode: 8 -F.Profile timeline, 9 - F.Profile following , 10-F.Profile follower
// Mode: 30 -MP3 list, 31 - playlists

public class ViewPagerTab2RecyclerViewFragment extends BaseFragment {
	
	/**
	 * Receiver of loadMore calls, taken from a static field that depends on mode; it may be null
	 * if that static is unset, which the scroll listener checks for.
	 */
	private ObservableScrollViewCallbacks parent;
	private LinearLayoutManager mLayoutManager;
	/**
	 * -1 means the mode has not been read yet; once read, it stays fixed if the view is created
	 * again, because the read below is guarded by this value.
	 */
	private int mode = -1;
	/**
	 * Set only through setLoading; while true, the scroll listener neither calls loadMore nor
	 * refreshes the adapter.
	 */
	private boolean isLoading = false;
	/**
	 * Replaced by whichever add method runs; it stays null for a mode that has no branch in
	 * onCreateView (for example 11 or 29).
	 */
	private RecyclerView.Adapter mAdapter;
	private ObservableRecyclerView recyclerView;
	
	  /**
	   * Stores the mode in a one-entry Bundle under "MODE", so it is restored from the arguments
	   * when the system recreates the fragment.
	   */
	  public static final ViewPagerTab2RecyclerViewFragment newInstance(int mode)
	    {
	    	ViewPagerTab2RecyclerViewFragment f = new ViewPagerTab2RecyclerViewFragment();
	        Bundle bdl = new Bundle(1);
	        bdl.putInt("MODE", mode);
	        f.setArguments(bdl);
	        return f;
	    }
	  // While loading is true, scrolling does not request more data.
	  public void setLoading(boolean aLoad)
	  {
		  isLoading = aLoad; 
	  }
	  
	  
	  
	  
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState)
	    {
	           
	    	View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
	    
	    	
	    	
	    	// Reading only while mode is -1 keeps a value already set from being read again on a
	    	// second onCreateView.
	    	if( mode == -1 &&  getArguments() != null)
	    	{
	    		mode = getArguments().getInt("MODE");
	    		
	    		// Maps mode ranges to parents: 0–2 live fragment, 3 and 8–10 profile fragment, 4–7
	    		// profile popup, 30–31 recordings list; other values leave parent unchanged.
	    		if( mode <=2)
	            	parent = MainActivity.mFragmentLive;
	            
	    		if( mode ==3)
		             parent = MainActivity.mFragmentProfile;
	            
		        if( mode >= 8 && mode <= 10)
		             parent = MainActivity.mFragmentProfile;
		       
		        if( mode >= 4 && mode <=7)
		        	 parent = ProfilePopup.mProfilePopup;
		        
		        if( mode == 30 || mode == 31)
		        	 parent = FragmentReclist.mFragmentRecs;
		        
	    	}
	    	
	    	Activity parentActivity = getActivity();
	    	recyclerView = (ObservableRecyclerView) view.findViewById(R.id.scroll);
	    	
	    	mLayoutManager = new LinearLayoutManager(parentActivity);
			recyclerView.setLayoutManager(mLayoutManager);
	    	recyclerView.setHasFixedSize(false);
	    	
	        // The branches repeat the parent mapping and then build the adapter; recyclerView must
	        // already be assigned, which is why this comes after the findViewById above.
	        if( mode == 0)
	        {
	        	parent = MainActivity.mFragmentLive;
	        	addDataComments();
	        	
	        	}
	        else
	        if( mode == 1)
	        { parent = MainActivity.mFragmentLive;
	        	addDataRating();
	        }
	        else
	        if( mode == 2)
	        { parent = MainActivity.mFragmentLive;
	        	addDataTw();
	        }
	        else
	        if( mode == 3)
	        {
	             parent = MainActivity.mFragmentProfile;
	        	 addUComments();
	        }
	        else
	        if( mode == 4)
	        {// add timeline here
	             parent = ProfilePopup.mProfilePopup;
	        	 addProfileTimeline();
	        
	        }
	        else
	        if( mode == 5)
	        {
	             parent = ProfilePopup.mProfilePopup;
	        	 addProfileUComments();
	        }
	        else
	        if( mode == 6)
	        {
	             parent = ProfilePopup.mProfilePopup;
	        	 addProfileFollower();
	        }
	        else
	        if( mode == 7)
	        {
	             parent = ProfilePopup.mProfilePopup;
	        	 addProfileFollowing();
	        }
	        else
	        if( mode == 10)
	        { parent = MainActivity.mFragmentProfile;
	        	addFProfileFollower();
	        }
	        else
	        if( mode == 9)
	        { parent = MainActivity.mFragmentProfile;
	        	addFProfileFollowing();
	        }
	        else
	        if( mode == 8)
	        { parent = MainActivity.mFragmentProfile;
	        	addFProfileTimeline();
	        }
	        else
	        if( mode == 30)//MP3
	        { parent = FragmentReclist.mFragmentRecs;
	        	addMp3listPager();
	        }
	        else
	        if( mode == 31)//play
	        { parent = FragmentReclist.mFragmentRecs;
	        	addPlaylistPager();
	        }
	        
	        // The activity's container view intercepts touches so the pager and this list can
	        // share scroll gestures; this requires the activity layout to contain R.id.container.
	        recyclerView.setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(R.id.container));
	     
	        if (parentActivity instanceof ObservableScrollViewCallbacks) {
	            // If the parent activity implements ObservableScrollViewCallbacks, set it to observable RecyclerView.
	            recyclerView.setScrollViewCallbacks((ObservableScrollViewCallbacks)parentActivity);
	        } else {
	            // Otherwise, set the live fragment (that implements ObservableScrollViewCallbacks) to observable RecyclerView.
	        	recyclerView.setScrollViewCallbacks(MainActivity.mFragmentLive);
	        }
	      
	        // This paging listener is separate from the ObservableScrollViewCallbacks set above
	        // and only drives loadMore and refreshes.
	        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
				

				

				@Override
	            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
	                super.onScrolled(recyclerView, dx, dy);
	                int total = mLayoutManager.getItemCount();
	                // The returned position is not used.
	                mLayoutManager.findFirstVisibleItemPosition();

	                // Despite the name, this is a zero-based adapter position, or -1 when no item
	                // is visible.
	                int lastVisibleItemCount = mLayoutManager.findLastVisibleItemPosition();
	               
	                if( !isLoading && total > 0)
		            {
		            	
		            	// With 20 items and last visible position 19, 19 >= 19 holds; with last
		            	// visible 5 it also holds, so each scroll event while not loading calls
		            	// loadMore(mode) and notifyDataSetChanged.
		            	if(total-1 >= lastVisibleItemCount )
		            	{
		            		// more data
		            		if( parent != null)
		            			parent.loadMore(mode);
		            	
		            	// refresh list
		            	mAdapter.notifyDataSetChanged();
		            	}
		            }
	                	
	            }

	            /**
	             * Equivalent to OnScrollStateChanged of Original ScrollListener class.
	             */
	            @Override
	            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
	                super.onScrollStateChanged(recyclerView, newState);
	            }
	        });
	        
	       
	        return view;
	    }

	  /**
	   * Returns null until one of the add methods has run.
	   */
	  public RecyclerView.Adapter getAdapter()
	  {
		  return mAdapter;
	  }
	  
      /**
       * Also resets parent to the live fragment, so it gives the same result when called from
       * outside onCreateView; it needs recyclerView, so it must run after the view is created.
       */
      public void addDataComments()
      {
    	  parent = MainActivity.mFragmentLive;
    	 
    	  MainActivity.mlog.i("","FRAGMENT COMMMENT " + recyclerView + " parent " + parent + " Mode " + mode);
      	  
    	  // The last argument is 2 for the comment lists and 3 for the timeline lists that use
    	  // this same adapter class.
    	  mAdapter = new UserCommentRecyclerAdapter( MainActivity.mThis.getApplicationContext(),FragmentLive.comments, parent, 2);
	        recyclerView.setAdapter(mAdapter);
          
        
      }
	  
    /**
     * Same adapter class as addFProfileFollowing; they differ only in the source list and the last
     * argument, which is 1 here and 0 there.
     */
    public void addFProfileFollower()
    {
   
  	  MainActivity.mlog.i("","FRAGMENT FOLLOWER " + recyclerView);
      	 mAdapter = new UserFollowAdapter(MainActivity.mThis.getApplicationContext(),FragmentProfile.follower,parent,1);
          
      recyclerView.setAdapter(mAdapter); 
        
      
    }
	
    public void addFProfileFollowing()
    {
    	
  	  MainActivity.mlog.i("","FRAGMENT FOLLOWING " + recyclerView);
      	 mAdapter = new UserFollowAdapter(MainActivity.mThis.getApplicationContext(),FragmentProfile.following,parent,0);
          
      recyclerView.setAdapter(mAdapter); 
        
      
    }
    
    // Timeline
    public void addFProfileTimeline()
    {
    	
  	  MainActivity.mlog.i("","FRAGMENT TIMELINE " + recyclerView);
      	 // Timeline entries reuse the comment adapter, with 3 as the last argument instead of 2.
      	 mAdapter = new UserCommentRecyclerAdapter(MainActivity.mThis.getApplicationContext(),FragmentProfile.tws,parent,3);
          
      recyclerView.setAdapter(mAdapter); 
        
      
    }
    

    public void addMp3listPager()
    {
    	
  	  MainActivity.mlog.i("","MP3List  " + recyclerView);
         // The mode 30 is passed on to the adapter, matching the mode of this fragment; the final
         // true is only given here.
         mAdapter = new Mp3Adapter( MainActivity.mThis.getApplicationContext(),
        		 CacheEngine.mp3s, parent,30,true);
        
        
       
       
     
  	recyclerView.setAdapter(mAdapter);
        
      
    }
    
    public void addPlaylistPager()
    {
    	
  	  MainActivity.mlog.i("","MP3List  " + recyclerView);
         // Passes mode 31 so the adapter's callbacks can be told apart from the MP3 list's.
         mAdapter = new PlaylistAdapter( MainActivity.mThis.getApplicationContext(),
        		 CacheEngine.playlists, parent,31);
        
        
       
       
     
  	recyclerView.setAdapter(mAdapter); 
        
      
    }
    
    /**
     * Fills mode 3 from the profile fragment's comments, using the parent that onCreateView
     * already set.
     */
    public void addUComments()
    {
  	  MainActivity.mlog.i("","FRAGMENT COMMMENT " + recyclerView);
    	 mAdapter = new UserCommentRecyclerAdapter(MainActivity.mThis.getApplicationContext(),FragmentProfile.comments,parent,2);
          
  	recyclerView.setAdapter(mAdapter);
        
      
    }
   
    public void addProfileFollower()
    {
  	  MainActivity.mlog.i("","PROFILE Follower " + recyclerView);
      	 // The popup's follower list passes 0 while the profile fragment's follower list passes 1;
      	 // the following lists have the values swapped.
      	 mAdapter = new UserFollowAdapter(MainActivity.mThis.getApplicationContext(),ProfilePopup.follower,parent,0);
          
      recyclerView.setAdapter(mAdapter); 
        
      
    }
	
    public void addProfileFollowing()
    {
    	
  	  MainActivity.mlog.i("","PROFILE Following " + recyclerView);
      	 mAdapter = new UserFollowAdapter(MainActivity.mThis.getApplicationContext(),ProfilePopup.following,parent,1);
          
      recyclerView.setAdapter(mAdapter); 
        
      
    }
    
    

    
     public void addProfileUComments()
    {
  	  MainActivity.mlog.i("","PROFILE COMMMENT " + recyclerView);
      	
    	 mAdapter = new UserCommentRecyclerAdapter(MainActivity.mThis.getApplicationContext(),
    			 ProfilePopup.comments,parent,2);
          
  	recyclerView.setAdapter(mAdapter);
        
      
    }
     
     
    // Timeline
      public void addProfileTimeline()
      {
    	  // Calls size() on ProfilePopup.tws before creating the adapter, so this line throws if
    	  // that list is null.
    	  MainActivity.mlog.i("","PROFILE TIMELINE SIZE " + ProfilePopup.tws.size() );
      	   mAdapter = new UserCommentRecyclerAdapter(MainActivity.mThis.getApplicationContext(),ProfilePopup.tws,parent,3);
            
    recyclerView.setAdapter(mAdapter);
          
        
      }
      
    
  
    
    /**
     * The rating adapter takes the parent but no mode or type argument.
     */
    public void addDataRating()
    {
    	// Adapter needs to update ratings
    	   mAdapter = new UserRatingRecyclerAdapter(MainActivity.mThis.getApplicationContext(),FragmentLive.ratings,parent);
          
      recyclerView.setAdapter(mAdapter);
        
      
    }
    
    
    public void addDataTw()
    {
    	  
    	 // Unlike the other lists, this adapter receives neither parent nor a type argument.
    	 mAdapter = new UserTwRecyclerAdapter(MainActivity.mThis.getApplicationContext(),FragmentLive.tws);
         
         recyclerView.setAdapter(mAdapter);
            
         
       }
     
	
	}
