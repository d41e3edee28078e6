package com.example.fubaagent;

import android.app.Activity;

/**
 * The base of the app's screens. It installs no content, so a screen can still call
 * requestWindowFeature before its own setContentView.
 */
public class MyBaseActivity extends Activity {
}
