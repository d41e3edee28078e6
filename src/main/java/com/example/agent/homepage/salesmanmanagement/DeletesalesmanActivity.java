/*
 * Shows one partner's details, passed in through intent extras, and lets the agent either remove
 * that partner or edit the partner's name and profit-share ratio. The title's second label
 * switches between remove mode and edit mode, and the main button's text tells onClick which mode
 * is active. In remove mode, a confirmation dialog opens ChoiceSaleActivity for a result, and an
 * OK result closes this screen with RESULT_OK as well. In edit mode, the validated fields are
 * posted to the server, and handler finishes the screen once the reply reports success.
 */
package com.example.agent.homepage.salesmanmanagement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentLinearLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeletesalesmanActivity extends MyBaseActivity implements TextWatcher {

    private EditText edt_name, edt_phone, edt_sign, edt_bili;
    private TextView edt_num;
    private PercentLinearLayout num_layout;
    private Button button;
    private TextView text1, text2;
    private String sale_name, sale_phone, sale_ids;
    private String sale_fenrun;
    public DeletesalesmanActivity context;
    /**
     * Mode counter for the title toggle: odd values mean remove mode and even values mean edit
     * mode, so starting at 1 opens in remove mode.
     */
    int i = 1;

    private String name;
    private String phone;
    private String card;
    /**
     * Stored as a fraction and shown as a percent, so 0.5 is displayed as "50.0".
     */
    private double proportion;
    private int SalamanId;
    private int regionId;
    private int signCount;
    /**
     * Read from the "login" preferences and compared with the partner's phone, so the agent's own
     * record can't be removed.
     */
    private String AgentsPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.deletesalesman_main);
        // findid attaches the ratio watcher before the ratio text is set below, so the initial
        // text already passes through onTextChanged's formatting.
        findid();
        method();
        titleView();
        context = this;
        SharedPreferences pre = getSharedPreferences("login", Context.MODE_PRIVATE);
        AgentsPhone = pre.getString("AgentsPhone", "");
        SharedPreferences sharedPreferences = getSharedPreferences("address", Context.MODE_PRIVATE);
        // Defaults to 0 when no region is saved, and is later sent as agentRegionId in updates.
        regionId = sharedPreferences.getInt("regionId", 0);

        Bundle bundle = getIntent().getExtras();
        // Without extras, the string fields stay null and the numeric fields stay 0.
        if (bundle != null) {
            name = bundle.getString("name");
            phone = bundle.getString("phone");
            card = bundle.getString("card");
            proportion = bundle.getDouble("proportion");
            SalamanId = bundle.getInt("SalamanId");
            signCount = bundle.getInt("signCount");
        }
        edt_name.setText(name);
        edt_phone.setText(phone);
        edt_sign.setText(card);
        edt_bili.setText(proportion * 100 + "");
        edt_num.setText(signCount + "");

        // All four fields start read-only; only the edit-mode branch of the title toggle enables
        // any of them.
        edt_name.setEnabled(false);
        edt_phone.setEnabled(false);
        edt_sign.setEnabled(false);
        edt_bili.setEnabled(false);

    }

    private void findid() {
        edt_name = findViewById(R.id.edt_name);
        edt_phone = findViewById(R.id.edt_phone);
        edt_sign = findViewById(R.id.edt_sign);
        edt_bili = findViewById(R.id.edt_bili);
        edt_num = findViewById(R.id.edt_num);
        button = findViewById(R.id.button);
        edt_bili.addTextChangedListener(this);
        num_layout = findViewById(R.id.num_layout);
    }

    private void method() {

    }

    /**
     * Dispatches on the clicked view's id: back, the main button, the merchant-list row, and the
     * mode toggle in the title.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.button:
                String text = button.getText().toString();
                // The button label is the mode flag: "移除" means remove mode, and any other label
                // (set to "完成" in edit mode) means save the edits.
                if ("移除".equals(text)) {
                    if (phone.equals(AgentsPhone)) {
                        Toast.makeText(this, "该合伙人为代理商本人，不能删除！", Toast.LENGTH_LONG).show();
                    } else {
                        showbuider(SalamanId + "");
                    }

                } else {

                    sale_name = edt_name.getText().toString().trim();
                    sale_phone = edt_phone.getText().toString().trim();
                    sale_ids = edt_sign.getText().toString().trim();
                    sale_fenrun = edt_bili.getText().toString().trim();
                    // an empty ratio is rejected below instead of failing to parse
                    double fr = sale_fenrun.length() != 0 ? Double.parseDouble(sale_fenrun) : 0;

                    // The checks run in a fixed order and only the first failure shows its toast:
                    // non-empty name, phone format, ID length, then a non-empty ratio of at most
                    // 100. For example, a ratio of "100" passes and "100.5" fails.
                    if (sale_name.length() != 0) {
                        if (checkPhone(sale_phone)) {
                            // Only the ID number's length is checked here, accepting 15 or 18
                            // characters.
                            if (sale_ids.length() == 15 || sale_ids.length() == 18) {
                                if (sale_fenrun.length() != 0 && fr <= 100) {
                                    getUpdateSalemanData();
                                } else {
                                    Toast.makeText(this, "请正确填写分润比例,必须小于等于100%", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Toast.makeText(this, "请正确填写身份证号", Toast.LENGTH_LONG).show();

                            }
                        } else {
                            Toast.makeText(this, "请正确填写手机号", Toast.LENGTH_LONG).show();

                        }
                    } else {
                        Toast.makeText(this, "请填写姓名", Toast.LENGTH_LONG).show();

                    }

                }
                break;
            //合作人商户列表
            case R.id.num_layout:
                // Opens the merchant list for this partner, passing the id as an int extra.
                Intent intent = new Intent(getApplicationContext(), SaleMerActivity.class);
                intent.putExtra("salemanId", SalamanId);
                startActivity(intent);
                break;
            case R.id.title_name2:
                // Each tap flips the parity. Edit mode enables only name and ratio, while phone
                // and ID stay disabled in both modes.
                i = i + 1;
                if ((i % 2) == 0) {
                    text1.setText("编辑合伙人");
                    edt_name.setEnabled(true);
                    edt_phone.setEnabled(false);
                    edt_sign.setEnabled(false);
                    edt_bili.setEnabled(true);
                    button.setText("完成");
                    text2.setVisibility(View.GONE);
                } else if ((i % 2) == 1) {
                    text2.setText("编辑");
                    text1.setText("移除合伙人");
                    edt_name.setEnabled(false);
                    edt_phone.setEnabled(false);
                    edt_sign.setEnabled(false);
                    edt_bili.setEnabled(false);
                    button.setText("移除");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Matches exactly 11 digits starting with 1: "13812345678" passes, but a 10-digit number or
     * one starting with 2 fails.
     */
    public static boolean checkPhone(String agentPhone) {
        Pattern pattern = Pattern.compile("^((1[0-9][0-9]))\\d{8}$");
        Matcher matcher = pattern.matcher(agentPhone);
        return matcher.matches();
    }

    /**
     * 更新合伙人数据
     */
    private void getUpdateSalemanData() {

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("salemanId", SalamanId);
            // The ratio is typed as a percent and sent as a fraction under "radio", so 12.5
            // becomes 0.125.
            double fr = Double.valueOf(sale_fenrun);
            jsonObject.put("salemanName", sale_name);
            jsonObject.put("salePhone", sale_phone);
            jsonObject.put("cardNo", sale_ids);
            jsonObject.put("radio", fr / 100);
            jsonObject.put("agentRegionId", regionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request runs asynchronously; handler's case 1 parses the reply and case -1 shows an
        // error string.
        netutils.getInstance().postToServer(HttpUrlConstant.UPDATESALEMAN_DATA, jsonObject, handler, 1);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field's current text rather than s, since earlier setText calls in this method
        // may have replaced it.
        sale_fenrun = edt_bili.getText().toString();

        // Keeps at most two decimal digits and moves the cursor to the end. "12.345" becomes
        // "12.34"; the setText call runs the watcher again, and that second pass leaves two
        // decimals alone.
        if (sale_fenrun.contains(".")) {
            //有小数点
            if (sale_fenrun.length() - 1 - sale_fenrun.indexOf(".") > 2) {
                sale_fenrun = sale_fenrun.subSequence(0, sale_fenrun.indexOf(".") + 3) + "";
                edt_bili.setText(sale_fenrun);
                edt_bili.setSelection(sale_fenrun.length());
            }
        }
        // A lone "." becomes "0." with the cursor placed after the dot.
        if (sale_fenrun.trim().equals(".")) {

            sale_fenrun = "0" + sale_fenrun;
            edt_bili.setText(sale_fenrun);
            edt_bili.setSelection(2);
        }
        // A leading zero followed by anything other than "." collapses the text to "0", so "05"
        // and "012" both become "0" while "0.5" is kept.
        if (sale_fenrun.startsWith("0") && sale_fenrun.trim().length() > 1) {

            if (!sale_fenrun.substring(1, 2).equals(".")) {
                edt_bili.setText(sale_fenrun.subSequence(0, 1));
                edt_bili.setSelection(1);
                return;
            }
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The dialog explains that the partner's shops must move to another partner. Choosing a
     * partner opens ChoiceSaleActivity with the id as a string extra and request code 1.
     */
    private void showbuider(String salemanId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择迁移合伙人");
        builder.setMessage("1.删除合伙人需把其签署商铺转移给其他合伙人才能删除；\n2.合伙人一旦删除，不能再恢复，商户一旦迁移，不可再恢复；\n3.如果确认删除，请选择需要迁移给的合伙人；");
        builder.setPositiveButton("选择合伙人", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(getApplicationContext(), ChoiceSaleActivity.class);
                intent.putExtra("salemanId", salemanId);
                startActivityForResult(intent, 1);// 请求码
            }
        });
        builder.setNegativeButton("取消操作", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                builder.create().dismiss();
            }
        });
        builder.create().show();
    }


    private void titleView() {
        View title_layout = findViewById(R.id.title_layout);
        text1 = title_layout.findViewById(R.id.title_name);
        text2 = title_layout.findViewById(R.id.title_name2);
        text1.setText("移除合伙人");
        text2.setText("编辑");
    }

    /**
     * Request 1 returning OK means the chooser finished the deletion, so RESULT_OK is passed on to
     * this screen's caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created with the default constructor, so it is bound to the looper of the thread that
     * constructs the activity and handles replies there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    String msgStr = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), msgStr);
                    break;
                case 1:
                    String response = (String) msg.obj;
                    if (response != null) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            int code = jsonObject1.getInt("result");
                            String msgg = jsonObject1.getString("message");
                            // A result of 1 means success, so the screen closes with RESULT_OK;
                            // the server's message is toasted either way, and parse errors are
                            // swallowed without feedback.
                            if (code == 1) {
                                setResult(RESULT_OK);
                                finish();
                            }
                            Toast.makeText(DeletesalesmanActivity.this, msgg, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }

                    }

                    break;
                default:
                    break;
            }
        }
    };
}
