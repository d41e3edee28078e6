/*
 * Shows the agent's red packets in three tabs, all, waiting to list and in delivery, as fragments
 * stacked in one frame. A tab switch clears every tab's saved merchant filter and shows the chosen
 * fragment. It then reloads that fragment unfiltered. The search screen gets the current tab and
 * stores a merchant name in that tab's preferences. On return, only the current tab reloads with
 * that name.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;

/**
 * 代理商的红包管理页面：全部、待上架、投放中
 */
public class RedpackageglActivity extends MyFragActivity {
    /**
     * Created once in onCreate; position picks among them.
     */
    private AllredpackageFragment allredpackageFragment;
    private BridgedingFragment bridgedingFragment;
    private PutinFragment putinFragment;
    private FragmentManager fragmentManager;
    /** The current tab, 1 to 3, as the search screen and its saved filters number them. */
    private int position = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments are added anew below, so none is restored from a saved state.
        super.onCreate(null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_redpackagegl);
        View title = findViewById(R.id.title_layout);
        ((TextView) title.findViewById(R.id.title_name)).setText("红包管理");
        ((TextView) title.findViewById(R.id.title_name2)).setText("搜索");
        // Every tab starts unfiltered; radio0 is checked in the layout, so the first tab loads
        // once, when its view is created.
        initData();
        allredpackageFragment = new AllredpackageFragment();
        bridgedingFragment = new BridgedingFragment();
        putinFragment = new PutinFragment();
        fragmentManager = getSupportFragmentManager();
        // All three are added once and two are hidden, so switching tabs only toggles visibility
        // and each fragment keeps its view.
        fragmentManager.beginTransaction().add(R.id.FrameLayout1, allredpackageFragment)
                .add(R.id.FrameLayout1, bridgedingFragment)
                .add(R.id.FrameLayout1, putinFragment)
                .hide(bridgedingFragment)
                .hide(putinFragment).commit();
        ((RadioGroup) findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clearing first means a filter saved under any tab never carries over after a
                // switch.
                initData();
                if (checkedId == R.id.radio0) {
                    position = 1;
                } else if (checkedId == R.id.radio1) {
                    position = 2;
                } else {
                    position = 3;
                }
                fragmentManager.beginTransaction().hide(allredpackageFragment).hide(bridgedingFragment)
                        .hide(putinFragment).show(fragment()).commit();
                // Null asks the shown fragment for its unfiltered list, matching the cleared
                // preferences.
                refresh(null);
            }
        });
    }

    //切换界面时清空三个页面保存的搜索条件
    private void initData() {
        // The files all, bri and put belong to tabs 1, 2 and 3, the same order onActivityResult
        // uses.
        for (String name : new String[]{"all", "bri", "put"}) {
            getSharedPreferences(name, MODE_PRIVATE).edit().putString("MerchantPYName", null).commit();
        }
    }

    private Fragment fragment() {
        // Any position other than 1 or 2 maps to the third tab.
        return position == 1 ? allredpackageFragment : position == 2 ? bridgedingFragment : putinFragment;
    }

    private void refresh(String merchantPYName) {
        if (position == 1) {
            allredpackageFragment.refreshPullRefreshAdapter(merchantPYName);
        } else if (position == 2) {
            bridgedingFragment.refreshPullRefreshAdapter(merchantPYName);
        } else {
            putinFragment.refreshPullRefreshAdapter(merchantPYName);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.title_name2://搜索
                Intent intent = new Intent(this, RedBagSearchActivity.class);
                intent.putExtra("position", position);
                // type 1 goes with the tab position to the search screen.
                intent.putExtra("type", 1);
                // Request code 4 is the one onActivityResult checks.
                startActivityForResult(intent, 4);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen saves the name under the current tab's file and answers with 3.
        if (requestCode == 4 && resultCode == 3) {
            SharedPreferences sp = getSharedPreferences(position == 1 ? "all" : position == 2 ? "bri" : "put", MODE_PRIVATE);
            refresh(sp.getString("MerchantPYName", null));
        }
    }
}
