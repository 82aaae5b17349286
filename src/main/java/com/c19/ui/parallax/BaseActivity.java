package com.c19.ui.parallax;

import android.support.v7.app.AppCompatActivity;

// Common base of the app's screens.

public abstract class BaseActivity extends AppCompatActivity {
}
