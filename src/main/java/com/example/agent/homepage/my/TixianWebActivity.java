/*
 * Shows the withdrawal rules in a WebView. The page is chosen by the "flag" intent extra: 1 loads
 * the rule page for the empty-state case, and any other value, including a missing extra, loads
 * the withdrawal agreement. initData must run before setData so the flag is read first, and the
 * back icon finishes the screen.
 */
package com.example.agent.homepage.my;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;

public class TixianWebActivity extends MyBaseActivity {

    private WebView tixian_web;
    private TextView text1,text2;
    private int flag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian_web);
        initView();
        initData();
        titleView();
        setData();
    }

    private void initView() {
        tixian_web = findViewById(R.id.tixian_web);
    }

    private void initData() {
        // Defaults to 0 when the extra is missing, which selects the agreement page.
        flag = getIntent().getIntExtra("flag", 0);
    }
    private void setData() {
        tixian_web.reload();
        if(flag == 1){
            tixian_web.loadUrl(HttpUrlConstant.URL_STRING+"/static/template/withDrawNullRule.html");
        }else {
            tixian_web.loadUrl(HttpUrlConstant.URL_STRING+"/static/template/withdrawAgreement.html");
        }
    }

    private void titleView() {
        View title_layout=findViewById(R.id.title_layout);
        text1= title_layout.findViewById(R.id.title_name);
        text2= title_layout.findViewById(R.id.title_name2);
        text1.setText("提现规则");
        text2.setVisibility(View.GONE);
    }

    public void onClick(View view) {
        // A null view is ignored, so getId is never called on null.
        if(view == null){
            return;
        }
        switch (view.getId()){
            case R.id.image_back:
                finish();
                break;
        }
    }
}
