/*
 * Lists the partners a deleted partner's shops can move to, and runs the deletion itself. Each row
 * shows a name and phone; tapping a row ticks its box and asks for confirmation. On confirm, a
 * loading dialog opens, and then the old partner id, region and target id are posted. handler
 * dismisses that dialog and, when the result is 1, finishes the hosting ChoiceSaleActivity with
 * RESULT_OK. The loading dialog must be created before the request goes out, because handler
 * dismisses it on every parsed reply.
 */
package com.example.agent.homepage.salesmanmanagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentLinearLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleChoiceAdapter extends BaseAdapter {

    private List<Map<String, Object>> lists;
    private Context context;
    /**
     * Tracks each row's tick state, keyed by list position.
     */
    private Map<Integer, Boolean> isFlag = new HashMap<Integer, Boolean>();
    private String salemanId;
    private int agentRegionId;
    private Dialog dialog;
    private View view;
    private AVLoadingIndicatorView loadingIndicator;

    public SaleChoiceAdapter(List<Map<String, Object>> lists, Context context, int agentRegionId, String salemanId) {
        super();
        this.lists = lists;
        this.context = context;
        this.agentRegionId = agentRegionId;
        this.salemanId = salemanId;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return lists != null ? lists.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the row's map.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return lists != null ? lists.size() : 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {


        ViewHolder holder;
        // Inflates a new row only when there is no recycled view to reuse; otherwise it takes the
        // holder stored in the view's tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.choice_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ViewHolder finalHolder = holder;

        // Each row map must hold non-null "SalamanName", "SalamanPhone" and "SalamanId" values,
        // because toString is called on each of them.
        finalHolder.name.setText(lists.get(i).get("SalamanName").toString());
        finalHolder.phone.setText(lists.get(i).get("SalamanPhone").toString());
        // Records the box state for this position as it is when the row is drawn.
        if (finalHolder.button.isChecked()) {
            isFlag.put(i, true);
        } else {
            isFlag.put(i, false);
        }

        finalHolder.choice_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFlag.put(i, true);
                finalHolder.button.setChecked(true);
                showbuider(finalHolder, (lists.get(i).get("SalamanId").toString()));
            }
        });


        return view;
    }

    private void showbuider(ViewHolder holder, String targetSalemanId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("是否选择该合伙人");
        builder.setMessage("1.选择后，商铺全部转移到该合伙人\n2.合伙人一旦删除，不可再恢复；商户一旦迁移，不可再恢复；");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The loading dialog is shown before the request so that handler has a dialog to
                // dismiss.
                setDialog();
                getDeleteSalemanData(salemanId, agentRegionId, targetSalemanId);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                isFlag.put(i, false);
                // Unticks the row's box after the user cancels.
                holder.button.setChecked(isFlag.get(i));
                builder.create().dismiss();
            }
        });
        // Back and outside taps can't close the dialog, so the user must confirm or cancel.
        builder.setCancelable(false);
        builder.create().show();
    }


    class ViewHolder {
        private PercentLinearLayout choice_layout;
        private TextView name;
        private TextView phone;
        private CheckBox button;

        public ViewHolder(View view) {
            choice_layout = view.findViewById(R.id.choice_layout);
            name = view.findViewById(R.id.name);
            phone = view.findViewById(R.id.phone);
            button = view.findViewById(R.id.button);
            // Each row spans the full screen width and 0.9 × 0.125 of the screen height; on a
            // 1920-pixel-tall screen that is 1920 × 0.9 × 0.125 = 216 pixels.
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            int screenHeight = windowManager.getDefaultDisplay().getHeight();
            AbsListView.LayoutParams layoutParams =new AbsListView.LayoutParams(screenWidth,(int) (screenHeight*0.9*0.125));
            choice_layout.setLayoutParams(layoutParams);
        }
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    String response = (String) msg.obj;
                    if (response != null) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            int code = jsonObject1.getInt("result");
                            String msgg = jsonObject1.getString("message");
                            // These casts require the adapter's context to be a
                            // ChoiceSaleActivity. Finishing it with RESULT_OK lets
                            // DeletesalesmanActivity close as well.
                            if (code == 1) {
                                ((ChoiceSaleActivity) context).setResult(Activity.RESULT_OK);
                                ((ChoiceSaleActivity) context).finish();
                            }
                            dialog.dismiss();
                            Toast.makeText(context, msgg, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            dialog.dismiss();
                            Toast.makeText(context, "前方拥挤，请稍后再试.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the request body from the partner being removed, the agent's region and the partner
     * receiving the shops.
     */
    private void getDeleteSalemanData(String salamanId, int agentRegionId, String targetSalemanId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("salemanId", salamanId);
            jsonObject.put("agentRegionId", agentRegionId);
            jsonObject.put("targetSalemanId", targetSalemanId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.SALEDELE2, jsonObject, handler, 1);
    }

    /**
     * Builds a centered loading dialog with a spinning indicator in the given color, stretched to
     * the screen's full width, and shows it at once.
     */
    private void setDialog() {
        view = LayoutInflater.from(context).inflate(R.layout.av_loading, null);
        dialog = new Dialog(context, R.style.Theme_Light_Dia);

        loadingIndicator = view.findViewById(R.id.avi);
        loadingIndicator.setIndicator(new BallSpinFadeLoaderIndicator());
        loadingIndicator.setIndicatorColor(Color.parseColor("#eb5e5e"));

        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        WindowManager windowManager = (WindowManager)context. getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        layoutParams.width = display.getWidth();
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }
}
