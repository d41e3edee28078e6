/*
 * Wraps a bottom AlertDialog holding a PickerView filled with the given strings, and reports the
 * chosen string back through a Handler. Each show() builds a new dialog. Scrolling updates
 * selectValue, OK sends it in a message bundle under "selectValue", and cancel only closes the
 * dialog.
 */
package com.example.agent.homepage.my;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.example.fubaagent.R;

import java.util.List;

public class PickerViewAlertDialog {

    private AlertDialog myDialog = null;

    private List<String> data = null;

    private Context mcontext;

    private  Handler hdlBack=null;
    /**
     * Starts empty and changes only when the picker's onSelect fires, so pressing OK before any
     * selection sends an empty string.
     */
    private String selectValue="";

    public PickerViewAlertDialog(Context mcontext, List<String> data,Handler hdlBack) {
        this.mcontext = mcontext;
        this.data = data;
        this.hdlBack=hdlBack;
    }
    public void  show(){

        View mydlgView = LayoutInflater.from(mcontext).inflate(R.layout.dlg_pickerview, null);
        myDialog = new AlertDialog.Builder(mcontext).create();
        myDialog.getWindow().setGravity(Gravity.BOTTOM);
        myDialog.show();
        // Content is set after show() because AlertDialog builds its own content when first shown,
        // which would replace a view set earlier.
        myDialog.getWindow().setContentView(mydlgView);

        PickerView pkv_items = myDialog.getWindow().findViewById(R.id.pckv_item);
        pkv_items.setData(data);
        pkv_items.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                Log.d("您选择了",text);
                selectValue=text;
            }
        });
        myDialog.getWindow().findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.cancel();
                //将信息传递回去
                Bundle bdl=new Bundle();
                bdl.putString("selectValue",selectValue);
                // The message's what stays 0, so the receiving handler has to read the bundle
                // rather than rely on what.
                Message msg=new Message();
                msg.setData(bdl);
                hdlBack.sendMessage(msg);
            }
        });
        // The cancel id comes from the takephoto library's R class, so dlg_pickerview must use
        // that id.
        myDialog.getWindow().findViewById(org.devio.takephoto.R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.cancel();
            }
        });
    }
}
