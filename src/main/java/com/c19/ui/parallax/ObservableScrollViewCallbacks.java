package com.c19.ui.parallax;

// Interface to implement in order to receive scroll events

public interface ObservableScrollViewCallbacks {
	/**
	 * Called when the ScrollView has been scrolled. This will be called while
	 * the user is dragging or if a {@link Scrollable} is automatically
	 * scrolling (eg. from a call to {@link Scrollable#scrollVerticallyTo}).
	 * 
	 * @param scrollY
	 *            the amount of pixels scrolled that have run off the top of the
	 *            view.
	 * @param firstScroll
	 *            This will be `true` whenever the scroll as just begun: if the
	 *            user has released after scrolling before. Will be `false` for
	 *            any scrolls in progress;
	 * @param dragging
	 *            Indicates whether the scroll was invoked by a dragging touch
	 *            event (`true`) or a scroll interpolating itself ( `false` ).
	 */
	void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);
	
	// When the user starts to touch screen this is first call, 
	// can be used to hide Video overlays 
	public void onDownMotionEvent();
	
	// This is called when Scroll Stops. 
	// can be used to hide Video overlays again
	public void onUpOrCancelMotionEvent(ScrollState scrollState);

	// This is used when Activity/Fragment or Pager has more data to add (can be video list,timeline,comments,ratings or other list) 
	// It is called with mode
	// mode = type of list data
	// 
	// Strategy : Once local data is full (timeline(...), commments(...), ratings(...) ) then
	//			  then pager can ask for more data. 
	void loadMore(int mode);
	
	// Once click on listview item, adapter can callback with list mode and position 
	// (User or List or  event position data)
	void onClickAdapter(int mode, int position);
	
	}
