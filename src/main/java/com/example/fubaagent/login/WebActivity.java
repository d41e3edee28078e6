/*
 * Shows a fixed app-detail page in a WebView and passes any download the page starts to the system
 * as an ACTION_VIEW intent for a fixed package link. onCreate finds the view, configures its
 * settings and then loads the page. Because the activity registers itself as the DownloadListener,
 * WebView download events arrive in onDownloadStart.
 */
package com.example.fubaagent.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;

public class WebActivity extends MyBaseActivity implements DownloadListener {

    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web2);
        initView();
        initData();
        setData();
    }

    private void setData() {
        web_view.reload();
        web_view.loadUrl("http://sj.qq.com/myapp/detail.htm?apkName=com.sample.partnerapp");
    }

    private void initData() {
        WebSettings webSettings = web_view.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        // Uses any cached copy, even a stale one, and goes to the network only when nothing is
        // cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Without a listener, WebView does nothing when a link triggers a download.
        web_view.setDownloadListener(this);
    }

    private void initView() {
        web_view = findViewById(R.id.web_view);
    }

    /**
     * Apart from the URL, the user agent, type and length are also ignored, and the system chooses
     * which app handles the view intent.
     */
    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String type, long contentLength) {
        // 不使用传入的url，固定打开此下载地址
        Uri uri = Uri.parse("https://imtt.dd.qq.com/16891/19F4C6167FD6C9072ADF25834178B001.apk?fsname=com.sample.partnerapp_1.0.8_15.apk&csr=1bbd");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
}
