package com.selrirex.allconnect.android.view.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's screens. Each screen sets its own layout and toolbar.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
