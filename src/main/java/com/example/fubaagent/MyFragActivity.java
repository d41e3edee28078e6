package com.example.fubaagent;

import android.support.v4.app.FragmentActivity;

/** The base of the screens that host support fragments. */
public class MyFragActivity extends FragmentActivity {
}
