/*
 * Shows the bank service agreement page, loaded from the server base URL, in a WebView. Links
 * tapped inside the page open in the same WebView instead of being handed to another app. The back
 * icon closes the screen, and the title bar shows the agreement title.
 */
package com.example.agent.homepage.my;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;

public class TixianAgreeActivity extends MyBaseActivity {

    private WebView web_agree;
    private ImageView imageView;
    private TextView text1,text2;
    /**
     * Built once from the shared server base, so it follows whatever URL_STRING holds.
     */
    private String url = HttpUrlConstant.URL_STRING+"/static/template/bankAgreement.html";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian_agree);
        initView();
        titleView();
        initData();
        setListener();
    }

    private void initData() {
        // reload is called before loadUrl, which then replaces whatever the view had with the
        // agreement page.
        web_agree.reload();
        web_agree.loadUrl(url);
    }

    private void initView() {
        web_agree = findViewById(R.id.web_agree);
        imageView = findViewById(R.id.image_back);
    }

    private void setListener() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Loading the link itself and returning true keeps all navigation inside this WebView.
        web_agree.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 在当前WebView中打开链接
                return true;
            }
        });
    }

    private void titleView() {
        View title_layout=findViewById(R.id.title_layout);
        text1= title_layout.findViewById(R.id.title_name);
        text2= title_layout.findViewById(R.id.title_name2);
        text1.setText("服务协议");
        text2.setVisibility(View.GONE);
    }

}
