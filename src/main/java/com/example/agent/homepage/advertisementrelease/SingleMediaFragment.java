/*
 * Publishes an ad through one chain of steps on the shared handler. The send button checks the
 * text, then a PickerViewAlertDialog returns the chosen audience size as message 0, and publish
 * posts the ad under a loading dialog. Reply 1 closes that dialog and shows the server message; on
 * result 1 it resets the form and reloads the agent's balance in the host
 * AdvertisementreleaseActivity. adType, link and published are the hooks a subclass overrides to
 * send a different kind of ad.
 */
package com.example.agent.homepage.advertisementrelease;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.example.agent.homepage.my.PickerViewAlertDialog;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 单媒体广告: the text of FreeadvertisementFragment, published to the number of users picked,
 * paid from the prepaid balance
 */
public class SingleMediaFragment extends FreeadvertisementFragment {
    private EditText edt_content;
    /**
     * Captured when send is tapped; publish sends this copy, so edits made while the picker is
     * open are not sent.
     */
    private String content;
    /**
     * Kept from the last publish so the success reply reloads the balance of the same region; 0
     * when no region is stored.
     */
    private int regionId;
    private Dialog dia;

    /** 1 text only, 2 text and link. */
    int adType() {
        return 1;
    }

    String link() {
        return "";
    }

    /** After a publication: the form is emptied for the next ad. */
    void published() {
        edt_content.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        edt_content = rootView.findViewById(R.id.edt_content);
        rootView.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                content = edt_content.getText().toString();
                if (content.length() != 0) {
                    // 选择推送人数
                    new PickerViewAlertDialog(getActivity(), Arrays.asList("1000", "2000", "5000", "10000"), handler).show();
                } else {
                    Toast.makeText(getActivity(), "请填写广告内容", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootView;
    }

    private void publish(String alluser) {
        // Region and send area come from the "address" preferences; missing values send 0 and an
        // empty area.
        SharedPreferences sp = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
        regionId = sp.getInt("regionId", 0);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agRegionId", regionId);
            jsonObject.put("adType", adType());
            jsonObject.put("content", content);
            jsonObject.put("link", link());
            jsonObject.put("alluser", alluser);
            jsonObject.put("sendArea", sp.getString("address", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog must exist before the post, because postToDialog receives it and reply 1
        // dismisses it.
        setDialog();
        netutils.getInstance().postToDialog(HttpUrlConstant.ADDMEDIA, jsonObject, handler, 1, dia, getActivity());
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 选择的推送人数
                    String selectValue = msg.getData().getString("selectValue");
                    // An empty selection means nothing was picked, so nothing is sent.
                    if (selectValue.length() == 0) {
                        CommonUtils.showToast(getActivity(), "请选择推送人数");
                    } else {
                        publish(selectValue);
                    }
                    break;
                // A failed request; msg.obj carries the text shown.
                case -1:
                    CommonUtils.showToast(getActivity(), (String) msg.obj);
                    break;
                case 1:
                    dia.dismiss();
                    try {
                        JSONObject json = new JSONObject((String) msg.obj);
                        CommonUtils.showToast(getActivity(), json.getString("message"));
                        // The host must be an AdvertisementreleaseActivity, otherwise the cast
                        // throws ClassCastException; any other result leaves the form as typed.
                        if (json.getInt("result") == 1) {
                            published();
                            ((AdvertisementreleaseActivity) getActivity()).getAgentMoneyData(regionId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    // 加载AVloadingview
    private void setDialog() {
        View view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dia = new Dialog(getActivity(), R.style.Theme_Light_Dia);
        AVLoadingIndicatorView av = view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(view);
        WindowManager.LayoutParams params = dia.getWindow().getAttributes();
        // The dialog spans the full screen width.
        params.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        dia.getWindow().setAttributes(params);
        dia.show();
    }
}
