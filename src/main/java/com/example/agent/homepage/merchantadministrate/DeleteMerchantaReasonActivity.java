/*
 * Lets the user pick reasons for deleting or disabling a merchant, then sends that request.
 * onCreate binds the five check boxes, the text field and the title, and reads merchantId and
 * delFlag from the launching intent. On commit, onClick joins the checked box labels and any typed
 * text into one comma-separated remark, requires at least one checked box, then asks for
 * confirmation. Confirming shows a loading dialog and posts storeId, remark and delFlag. A result
 * of 1 sets RESULT_OK and finishes the screen, and the server message is shown as a toast in every
 * parsed reply.
 */
package com.example.agent.homepage.merchantadministrate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMerchantaReasonActivity extends MyBaseActivity{
    private TextView text1, text2;
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;
    /**
     * The order of this list fixes the order in which reasons appear in the remark.
     */
    private List<CheckBox> checkBoxes;
    private EditText editText;
    private Button button_commit;
    private String merchantId;
    private Dialog dia;
    /**
     * Rebuilt on every commit press and read later by the confirm button, so it holds the
     * selection from the last press.
     */
    private String reasons = null;
    /**
     * 1 leads to the delete prompt and 0 to the disable prompt in onClick; when the intent does
     * not carry it, it defaults to 0.
     */
    private int delFlag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_merchanta_reason);
        initView();
        titleView();
        initData();
        setData();
        setListener();
    }

    private void initView() {
        checkBox1 = findViewById(R.id.check_1);
        checkBox2 = findViewById(R.id.check_2);
        checkBox3 = findViewById(R.id.check_3);
        checkBox4 = findViewById(R.id.check_4);
        checkBox5 = findViewById(R.id.check_5);
        editText = findViewById(R.id.edit_reason);
        button_commit = findViewById(R.id.commit);
    }

    private void initData() {
        checkBoxes = new ArrayList<CheckBox>();
        checkBoxes.add(checkBox1);
        checkBoxes.add(checkBox2);
        checkBoxes.add(checkBox3);
        checkBoxes.add(checkBox4);
        checkBoxes.add(checkBox5);
        merchantId = getIntent().getStringExtra("merchantId");
        delFlag = getIntent().getIntExtra("delFlag", 0);
    }

    private void setData() {

    }

    private void setListener() {

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                this.finish();
                break;
            case R.id.commit:
                // Reset so that a second press does not append to the previous remark.
                reasons = null;
                int checkedCount = 0;
                for (int i = 0; i < checkBoxes.size(); i++) {
                    if (checkBoxes.get(i).isChecked()) {
                        checkedCount++;
                        // The first reason starts the string and each later one gets a leading
                        // comma; e.g. boxes labelled A and C checked with typed text x give
                        // "A,C,x".
                        if (reasons == null || reasons.equals("null")) {
                            reasons = checkBoxes.get(i).getText().toString();
                        } else {
                            reasons += "," + checkBoxes.get(i).getText().toString();
                        }
                    }
                }
                // Typed text is appended after the box labels but does not count toward
                // checkedCount.
                if (editText.getText().toString().length() > 0) {
                    if (reasons == null || reasons.equals("null")) {
                        reasons = editText.getText().toString();
                    } else {
                        reasons += "," + editText.getText().toString();
                    }
                }
                // At least one box must be checked; typed text alone leads to the toast below. A
                // delFlag other than 0 or 1 shows no dialog and sends nothing.
                if (checkedCount != 0) {
                    if(delFlag == 1){
                        showBuil(1,"是否确定删除此商户","商户一旦被删除，将不能再恢复");
                    }else if(delFlag == 0){
                        showBuil(0,"是否确定禁用此商户","商户一旦被禁用，用户将查询不到该商户信息");
                    }
                }else{
                    CommonUtils.showToast(this, "请务必填选原因");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置标题栏
     */
    private void titleView() {// 头部标题
        View title_layout = findViewById(R.id.title_layout);// 绑定头部布局
        text1 = title_layout.findViewById(R.id.title_name);
        text2 = title_layout.findViewById(R.id.title_name2);
        text1.setText("选填原因");
        text2.setVisibility(View.GONE);
    }
    /**
     * Creates and shows a full-width loading dialog stored in dia, which the handler later
     * dismisses.
     */
    private void setDialog2(){
        View view = getLayoutInflater().inflate(R.layout.av_loading,null);
        dia = new Dialog(this,R.style.Theme_Light_Dia);
        AVLoadingIndicatorView av = view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(view);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = dia.getWindow().getAttributes();
        params.width = display.getWidth();
        dia.getWindow().setAttributes(params);
        dia.show();
    }
    // 提示框
    private void showBuil(final int delFlag,String title, String message) {
        // The confirm listener captures the delFlag parameter, not the field, and sends it with
        // the request.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // The loading dialog is created before the request because postToDialog receives
                // dia and the handler dismisses it.
                setDialog2();
                getRemoveData(reasons,delFlag);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                // 取消
                builder.create().dismiss();
            }
        });
        builder.create().show();
    }
    // 删除\禁用商户
    private void getRemoveData(String remark, int delFlag) {
        JSONObject json = new JSONObject();
        try {
            // storeId carries the merchantId from the intent, and remark carries the joined
            // reasons.
            json.put("storeId", merchantId);
            json.put("remark", remark);
            json.put("delFlag", delFlag);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Log.d("tag", json.toString());
        netutils.getInstance().postToDialog(
                HttpUrlConstant.AGENTSDELETE_DATA,
                json, handler, 1, dia, getApplicationContext());
    }

    Handler handler = new Handler() {// 请求数据回调
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 失败
                case -1:
                    // dia exists here because it is always created before a request is sent.
                    dia.dismiss();
                    String msgStr = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), msgStr);
                    break;
                // 成功
                case 1:
                    String s3 = (String) msg.obj;
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(s3);
                        int code = jsonObject.getInt("result");
                        String msgg = jsonObject.getString("message");
                        // On result 1 the caller receives RESULT_OK and this screen closes; on
                        // other codes it stays open and only the message is shown.
                        if (code == 1) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                        if (dia != null) {
                            dia.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), msgg, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
