/*
 * Application subclass that initializes the Branch SDK once when the app process starts.
 */
package com.c19.diradio;

import android.app.Application;

import io.branch.referral.Branch;

public class RCIIApp  extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        // Initialize the Branch object
        Branch.getAutoInstance(this);

    }
}
