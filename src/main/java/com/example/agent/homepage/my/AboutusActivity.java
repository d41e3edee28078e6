/*
 * Shows the app's about page. onCreate hides the window title, inflates the layout, sets the title
 * bar text and hides its second label, then loads about.html from the server base URL into a
 * WebView. Tapping the back image closes the screen.
 */
package com.example.agent.homepage.my;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;

public class AboutusActivity extends MyBaseActivity {
	private WebView about_web;
	private TextView text1, text2;
	private String url = HttpUrlConstant.URL_STRING+"/static/template/about.html";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window features requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutus_main);
		
		// findid must run before method, because method uses about_web.
		findid();
		titleView();
		method();
	}
	
	private void findid() {
		about_web = findViewById(R.id.about_web);
	}
	
	private void method() {
		about_web.reload();
		about_web.loadUrl(url);
	}

	public void onClick(View v){
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		default:
			break;
		}
	}
	private void titleView() {
		View title_layout = findViewById(R.id.title_layout);// 标题
		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		text1.setText("关于我们");
		text2.setVisibility(View.GONE);
	}
}
