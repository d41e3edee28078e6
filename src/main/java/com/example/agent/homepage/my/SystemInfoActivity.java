/*
 * Shows the details of one message. It reads the time, content and type from the "info" Bundle
 * extra. Type 1 is labelled as a personal message and every other value as a system message.
 * Leaving the screen, through either the back icon or the hardware back key, sets RESULT_OK before
 * finishing. onCreate finds the views and reads the extras before setData fills them in.
 */
package com.example.agent.homepage.my;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;

/**
 * 消息界面的详情界面
 */
public class SystemInfoActivity extends MyBaseActivity {

    private TextView info_title, info_time, info_content;
    private Bundle bundle;
    private String time, content;
    private int type;
    private TextView text1, text2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);
        initView();
        initData();
        titleView();
        setData();
    }

    private void initData() {
        // Expects the caller to pass an "info" Bundle. If "type" is absent, getInt returns 0 and
        // the message is shown as a system message.
        bundle = getIntent().getBundleExtra("info");
        time = bundle.getString("info_time");
        content = bundle.getString("info_content");
        type = bundle.getInt("type");
    }

    private void initView() {
        info_time = findViewById(R.id.info_time);
        info_content = findViewById(R.id.info_message);
        info_title = findViewById(R.id.info_title);
    }

    private void setData() {
        if (type == 1) {
            info_title.setText("消息类型：个人消息");
        } else {
            info_title.setText("消息类型：系统消息");
        }
        info_time.setText(time);
        info_content.setText(content);
    }

    private void titleView() {
        View layout = findViewById(R.id.title_layout);
        text1 = layout.findViewById(R.id.title_name);
        text2 = layout.findViewById(R.id.title_name2);
        text1.setText("消息详情");
        text2.setVisibility(View.GONE);
    }

    public void onClick(View view) {
        // A null view is ignored, so getId is never called on null.
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.image_back:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and returns true, so the caller gets the same RESULT_OK as when
        // the back icon is pressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
