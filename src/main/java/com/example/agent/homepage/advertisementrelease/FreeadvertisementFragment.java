/*
 * Lets the user type ad text with a live 140-character counter and a send button that is enabled
 * only while the box holds text. onCreateView inflates the layout and looks up the views. It then
 * reads province, city, area and agent id from the "login" preferences and wires the TextWatcher
 * and the send click handler.
 */
package com.example.agent.homepage.advertisementrelease;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.R;

/*
			类描述:免费广告投放
*/
public class FreeadvertisementFragment extends Fragment {
    private EditText edt_content;
    private Button btn_send;
    private String content;
    private String province1;
    private String city1;
    private String area1;
    View rootView;
    private int AgentsId;
    int MAX_LENGTH = 140;
    /**
     * Characters still allowed; it starts at MAX_LENGTH, so the first label reads 140/140.
     */
    int Rest_Length = MAX_LENGTH;
    private TextView tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 将要重用的布局文件    
        rootView = inflater.inflate(R.layout.freeadvertisement_main, container, false);
        findId();

        SharedPreferences sp = getActivity()
                .getSharedPreferences("login", Context.MODE_PRIVATE);
        province1 = sp.getString("province1", "");
        city1 = sp.getString("city1", "");
        area1 = sp.getString("area1", "");
        AgentsId = sp.getInt("AgentsId", 0);

        tv.setText(Html.fromHtml("您还可以输入:" + "<font color=\"gray\">" + "140" + "/" + MAX_LENGTH + "</font>"));
        edt_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Clamped at 0: with 150 characters typed the counter shows 0/140, not -10.
                Rest_Length = Math.max(0, MAX_LENGTH
                        - edt_content.getText().length());
                // The button is updated only on text changes, so its state before the first edit
                // comes from the layout.
                if (edt_content.getText().toString().length() > 0) {
                    btn_send.setEnabled(true);
                    btn_send.setBackgroundResource(R.drawable.btn_round_red2);
                } else {
                    btn_send.setEnabled(false);
                    btn_send.setBackgroundResource(R.drawable.btn_round_an);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

                tv.setText(Html.fromHtml("您还可以输入:" + "<font color=\"gray\">" + Rest_Length + "/" + MAX_LENGTH + "</font>"));
            }

            @Override
            public void afterTextChanged(Editable s) {

                // beforeTextChanged still shows the old count, but this runs after onTextChanged
                // has updated Rest_Length, so after typing 3 characters the label settles on
                // 137/140.
                tv.setText(Html.fromHtml("您还可以输入:" + "<font color=\"gray\">" + Rest_Length + "/" + MAX_LENGTH + "</font>"));
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                content = edt_content.getText().toString();

                // Only an empty string is rejected; text made only of spaces counts as content.
                if (content.length() != 0) {
                    new Thread() {
                        public void run() {

                        }

                    }.start();
                } else {
                    Toast.makeText(getActivity(), "请填写广告内容", Toast.LENGTH_SHORT).show();
                }

            }
        });
        return rootView;
    }

    /**
     * Must run right after inflating, since the code that follows uses all three views.
     */
    private void findId() {
        edt_content = rootView.findViewById(R.id.edt_content);
        btn_send = rootView.findViewById(R.id.btn_send);
        tv = rootView.findViewById(R.id.tv_num);
    }

}
