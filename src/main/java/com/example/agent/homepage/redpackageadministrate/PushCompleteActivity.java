/*
 * Shows the activity_push_complete screen without a title bar; onCreate sets only that window
 * feature and the layout.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;

public class PushCompleteActivity extends MyBaseActivity {
    private TextView tv_finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as in FirstTenantActivity.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_push_complete);
    }
}
