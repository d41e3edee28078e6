/*
 * A blank entry, after trimming, does nothing and keeps the screen open, so no code is returned
 * until text is typed.
 */
package com.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;

/**
 * Stand-in for the QR scanner com.android.CaptureActivity (a zxing capture screen; the camera is
 * not rebuilt): the code's text is typed, and "确定" returns it as a scan does: it sets
 * HttpUrlConstant.zXingCode to the text and HttpUrlConstant.tag = 1, and finishes with RESULT_OK.
 * Leaving with back returns nothing (tag stays as it was).
 */
public class CaptureActivity extends Activity {

	private EditText capture_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture_main);
		capture_code = findViewById(R.id.capture_code);
		Button capture_ok = findViewById(R.id.capture_ok);
		capture_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = capture_code.getText().toString().trim();
				if (text.length() == 0) {
					return;
				}
				HttpUrlConstant.zXingCode = text;
				HttpUrlConstant.tag = 1;
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
