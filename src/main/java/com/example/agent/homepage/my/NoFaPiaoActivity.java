/*
 * Shows a withdrawal summary (agent name, amount, masked card number) handed over by the launching
 * screen, and submits it as a withdrawal request once the user types a payment password. onCreate
 * binds the views, sets the title, reads the "tixian" bundle, then writes the values into the
 * views. The submit button opens a bottom password dialog. When input finishes, a loading dialog
 * appears and the request is posted. The reply comes back to the handler as message 1, which
 * toasts the server message and closes the screen.
 */
package com.example.agent.homepage.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.agent.homepage.advertisementrelease.OnPasswordInputFinish;
import com.example.agent.homepage.advertisementrelease.PasswordView;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.example.util.MD5Utils;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

public class NoFaPiaoActivity extends Activity {

    private ImageView btn_back;
    private Button btn_tijiao;
    private TextView textView_name;
    private TextView textView_money;
    private TextView textView_card;
    /**
     * Static, so every instance of this activity shares it; onDestroy dismisses it and sets it
     * back to null.
     */
    public static Dialog dialog;
    private View view;
    private PasswordView pwdView;
    private String money;
    private String name;
    private int regionId;
    private String phone;
    private String card;
    private String bankName;
    /**
     * Loading dialog that setDialog2 assigns and getTiXianData passes to the network call, so it
     * must exist before the request is sent.
     */
    private Dialog dia;
    private TextView text1;
    private TextView text2;

    /**
     * Built when the activity is constructed on the main thread, so replies are handled on the UI
     * thread; case 1 matches the what value that getTiXianData passes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        String response = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("result");
                        String mesg = jsonObject.getString("message");
                        // On result 1, the activity held in AgentsTiXianActivity.context is
                        // finished too. Any other result closes only this screen. Both cases toast
                        // the server message.
                        if(code==1)
                        {
                        	CommonUtils.showToast(NoFaPiaoActivity.this, mesg);
                        	// AgentsTiXianActivity.context must be non-null here, or the finish()
                        	// call on it throws.
                        	AgentsTiXianActivity.context.finish();
                        	finish();
                        }
                        else
                        {
                        	CommonUtils.showToast(NoFaPiaoActivity.this, mesg);
                        	finish();
                        }
                        
                    } catch (JSONException e) {
                        // A reply that is not valid JSON, or that lacks result or message, is only
                        // logged; the screen and any open dialogs stay as they are.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_fa_piao);
        // Order matters: setData writes into views that initView binds and shows fields that
        // initData fills, so it must run last.
        initView();
        titleView();
        setView();
        initData();
        setData();
    }

    private void setData() {
        textView_name.setText(name);
        textView_money.setText(money);
        // Null, the literal text "null" and empty are skipped, leaving the layout's default text;
        // otherwise the card needs at least six characters. For "1234567890123456" the substrings
        // give "1234", "56" and "3456", shown as "1234 56** **** **** 3456".
        if (card != null && !"null".equals(card) && !card.equals("")) {
            textView_card.setText(card.substring(0, 4) + " " + card.substring(4, 6) + "** **** **** " + card.substring(card.length() - 4, card.length()));
        }
    }

    private void initData() {
        // The launching intent must carry a bundle under "tixian", or bundle is null and the first
        // getString throws; a missing string key gives null and a missing AgentsId gives 0.
        Bundle bundle = getIntent().getBundleExtra("tixian");
        money = bundle.getString("money");
        name = bundle.getString("name");
        regionId = bundle.getInt("AgentsId");
        phone = bundle.getString("Phone");
        card = bundle.getString("card");
        bankName = bundle.getString("bankName");
    }

    private void setView() {

    }

    private void initView() {
        btn_back = findViewById(R.id.image_back);
        btn_tijiao = findViewById(R.id.btn_tijiao);
        textView_name = findViewById(R.id.no_fapiao_name);
        textView_money = findViewById(R.id.no_fapiao_money);
        textView_card = findViewById(R.id.no_fapiao_card);
    }

    /**
     * Public with a single View parameter, the form a layout's android:onClick attribute calls;
     * the back image closes the screen and the submit button opens the password dialog.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_tijiao:
                setDialog();
                break;
        }
    }

    //弹出输入密码window
    private void setDialog() {
        view = getLayoutInflater().inflate(R.layout.password_layout, null);
        // Each tap builds a new dialog and stores it in the static field, replacing the previous
        // reference.
        dialog = new Dialog(this, R.style.Theme_Light_Dia);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Dialog_style);
        dialog.setContentView(view);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Stretches the dialog to the full display width so it spans the bottom edge.
        p.width = d.getWidth();
        dialog.getWindow().setAttributes(p);
        dialog.show();
        initDialogView(view);
    }

    //初始化圆点密码输入view
    private void initDialogView(View view) {
        pwdView = view.findViewById(R.id.pwd_view);
        //密码输入结束的回调接口
        pwdView.setOnFinishInput(new OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                // setDialog2 runs first because it assigns dia, which getTiXianData hands to the
                // network call; in the other order the previous or a null dialog would be passed.
                setDialog2();
                getTiXianData();
            }
        });
        pwdView.getCancelImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        pwdView.getForgetTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the password change screen with tag "3" while the password dialog stays
                // open underneath.
                Intent intent = new Intent(getApplicationContext(), ChangepasswordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("tag", "3");
                intent.putExtra("password", bundle);
                startActivity(intent);
            }
        });

    }

    private void getTiXianData() {
    	JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("bankName", bankName);
            jsonParam.put("rawMoney", money);
            jsonParam.put("bankNum", card);
            jsonParam.put("agentRegionId", regionId);
            jsonParam.put("agentName", name);
            jsonParam.put("agentPhone", phone);
            jsonParam.put("piaoType", 1);
            // The typed password is not sent as typed but as its MD5Utils.MD5 digest.
            jsonParam.put("agentPayPwd", MD5Utils.MD5(pwdView.getStrPassword()));
            // Message code 1 here is what the handler's case 1 consumes.
            netutils.getInstance().postToServerWithSession(HttpUrlConstant.INSERTAGENTSWITHDRAW_DATA,
            		jsonParam, handler, 1,dia);
            
        } catch (JSONException e) {
            // If building the JSON fails, no request is sent and the loading dialog stays on
            // screen.
            e.printStackTrace();
        }


    }
    private void setDialog2() {
        View view = getLayoutInflater().inflate(R.layout.av_loading, null);
        // Centered loading spinner; within this class only onDestroy dismisses it.
        dia = new Dialog(this, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView av = view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(view);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dia.getWindow().getAttributes();
        p.width = d.getWidth();
        dia.getWindow().setAttributes(p);
        dia.show();
    }

    private void titleView() {

        View title_layout = findViewById(R.id.title_layout);
        text1 = title_layout.findViewById(R.id.title_name);
        text2 = title_layout.findViewById(R.id.title_name2);
        text1.setText("带发票提现");
        text2.setVisibility(View.GONE);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dia is dismissed but kept, while the static dialog is also set to null so it does not
        // outlive this activity.
        if (dia != null) {
            dia.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
