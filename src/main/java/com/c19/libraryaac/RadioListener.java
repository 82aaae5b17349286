package com.c19.libraryaac;

// Interface to implement in order to receive radio state events

public interface RadioListener 
	{	 // Called when Radio Starts
		/**
		 * Each state change is its own callback; only metadata carries data.
		 */
		public void onRadioStarted();

	 	// Called when Radio Stops
		public void onRadioStopped();

	 	// Called when Radio connects
		public void onRadioConnected();
	 	//name: name of infomation
	 	// value: value of information
	 	public void onMetaDataReceived( String name , String value);
	 	
	 	
	}
