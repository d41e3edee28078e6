/*
 * Edits a web address for the multi-media ad. The launching intent supplies the current value, and
 * the user edits it. The confirm button hands the result back through the static
 * MulMediaFragment.webAddress before closing, while back closes without changing it.
 */
package com.example.agent.homepage.advertisementrelease;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;

/*
 * 网址链接输入界面
 */
public class WebActivity extends MyBaseActivity {
    private TextView text1;
    private TextView text2;

    private Button button;

    private EditText webEditText;
    private ImageView backImageView;
    private String webAddrass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web);
        initView();
        titleView();
        initData();
        setData();
    }

    private void initView(){
        backImageView = findViewById(R.id.image_back);
        webEditText = findViewById(R.id.edit_web);
        button = findViewById(R.id.btn);
    }
    private void initData(){
        // The intent must carry a "webFrag" bundle with a non-null "web" string; otherwise this
        // line or the equals check in setData throws NullPointerException.
        Bundle bundle = getIntent().getBundleExtra("webFrag");
        webAddrass = bundle.getString("web");
    }

    private void setData(){
        // An empty address leaves the field as the layout defines it.
        if(!webAddrass.equals("")){
            webEditText.setText(webAddrass);
        }
    }

    public void onClick(View v) {

            switch (v.getId()) {
                    case R.id.image_back:
                        finish();
                        break;
                    case R.id.btn:
                        // An empty field stores "" rather than null, so this screen never writes
                        // null into webAddress.
                        if (webEditText.getText().length() > 0) {
                            MulMediaFragment.webAddress = webEditText.getText().toString();
                        } else {
                            MulMediaFragment.webAddress = "";
                        }
                        finish();
                        break;
            }
    }

    private void titleView() {
        View title_layout = findViewById(R.id.title_layout);
        text1 = title_layout.findViewById(R.id.title_name);
        text2 = title_layout.findViewById(R.id.title_name2);
        text1.setText("网址链接");
        text2.setVisibility(View.GONE);

    }
}
