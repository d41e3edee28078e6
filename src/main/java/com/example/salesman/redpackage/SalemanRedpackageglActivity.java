/*
 * Hosts three red-packet list fragments in one container and switches between them with a radio
 * group, keeping a search filter for each tab in preferences. Every tab change first clears the
 * stored merchant name in all three preference files, then shows the chosen fragment and reloads
 * it unfiltered. position records the visible tab, so that results from the search screen (request
 * 4) and the create screen (request 5) reload only that tab. A search result reloads the tab with
 * the name stored in that tab's file.
 */
package com.example.salesman.redpackage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.example.agent.homepage.redpackageadministrate.RedBagSearchActivity;
import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;

/**
 * 业务员版的红包管理页面
 */
public class SalemanRedpackageglActivity extends MyFragActivity{
    /**
     * Public and static, so code outside this class can reach the radio group; it is assigned in
     * setFragmentIndicator.
     */
    public static RadioGroup bottomRg;
    private RadioButton rbOne;
    private RadioButton rbTwo;//待放出
    private RadioButton rbThree;//已放出
    private SalemanAllredpackageFragment allredpackageFragment;
    private SalemanBridgedingFragment bridgedingFragment;
    private SalemanPutinFragment putinFragment;//获取三个frament
    public FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager; //fragment管理器
    private RelativeLayout rl_create;
    private SharedPreferences sp;
    private String merchantPYName;
    /**
     * 1, 2 or 3 for the visible tab; it starts at 1 to match the first fragment shown in onCreate,
     * and it is sent to the search screen.
     */
    private int position=1;
    private Button textView_search;//头布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments are added anew below, so none is restored from a saved state.
        super.onCreate(null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setContentView(R.layout.activity_saleman_redpackagegl);
        rl_create = findViewById(R.id.rl_create);
        initView();
        initData();
        allredpackageFragment = new SalemanAllredpackageFragment();
        bridgedingFragment = new SalemanBridgedingFragment();
        /** 已放出*/
        putinFragment = new SalemanPutinFragment();
        //获取fragment 不能为getFragmentManeger,因为导入的为support下的fragment
        fragmentManager = getSupportFragmentManager();
        //把FrameLayout1 变为 fragmentAll的显示
        fragmentTransaction = fragmentManager.beginTransaction().add(R.id.FrameLayout1, allredpackageFragment)
                .add(R.id.FrameLayout1, bridgedingFragment)
                .add(R.id.FrameLayout1, putinFragment)
                .hide(allredpackageFragment)
                .hide(bridgedingFragment)
                .hide(putinFragment);
        // The first fragment is the only one shown at start.
        fragmentTransaction.show(allredpackageFragment).commit();
        // Must run before rbOne is used, because rbOne is only assigned there.
        setFragmentIndicator();
        // If radio0 is not already checked by the layout, this fires the listener, which clears
        // the filters and reloads the first tab.
        rbOne.setChecked(true);
    }

    /**
     * 初始化头布局*/
    private void initView() {
        textView_search= findViewById(R.id.tv_salaman_search);
    }
    //设置分页的监听
    private void setFragmentIndicator() {
        bottomRg=findViewById(R.id.radioGroup1);
        rbOne=findViewById(R.id.radio0);
        rbTwo=findViewById(R.id.radio1);
        rbThree=findViewById(R.id.radio2);
        bottomRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            int j = 1;

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //每一次变化都要重新调用一下fragmentManager
                fragmentTransaction = fragmentManager.beginTransaction().hide(allredpackageFragment)
                        .hide(bridgedingFragment)
                        .hide(putinFragment);
                // Clearing the filters before the reload means a tab change always drops any
                // search.
                initData();
                switch (checkedId) {
                    case R.id.radio0:
                        j = 1;
                        position=1;//用于跳转搜索
                        fragmentTransaction.show(allredpackageFragment).commit();
                        allredpackageFragment.refreshPullRefreshAdapter(null);
                        break;
                    case R.id.radio1:
                        j = 2;
                        position=2;
                        fragmentTransaction.show(bridgedingFragment).commit();
                        bridgedingFragment.refreshPullRefreshAdapter(null);
                        break;
                    case R.id.radio2:
                        j = 3;
                        position=3;
                        fragmentTransaction.show(putinFragment).commit();
                        putinFragment.refreshPullRefreshAdapter(null);
                        break;
                }

            }
        });
    }


    /**
     * putString with null removes the key, so later reads of MerchantPYName get their default;
     * commit writes synchronously, so the refresh that follows already sees the removal.
     */
    private void initData() {
        //切换界面时sp的merchangtPYName置为空
        SharedPreferences sp=getSharedPreferences("SaleAll",MODE_PRIVATE);
        SharedPreferences.Editor edit=sp.edit();
        edit.putString("MerchantPYName",null);
        edit.commit();

        SharedPreferences sp1=getSharedPreferences("SaleBri",MODE_PRIVATE);
        SharedPreferences.Editor edit1=sp1.edit();
        edit1.putString("MerchantPYName",null);
        edit1.commit();

        SharedPreferences sp2=getSharedPreferences("SalePul",MODE_PRIVATE);
        SharedPreferences.Editor edit2=sp2.edit();
        edit2.putString("MerchantPYName",null);
        edit2.commit();
    }

    /**
     * Handles clicks by view id: back closes the screen, search opens the search screen with the
     * current tab and type 2, and create opens the create screen with tag "1" in a bundle under
     * "create".
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back://头布局返回
                finish();
                break;
            case R.id.tv_salaman_search://头布局搜索(跳转搜索页面)
                Intent intent1=new Intent(this, RedBagSearchActivity.class);
                intent1.putExtra("position",position);
                intent1.putExtra("type",2);
                // Request code 4 is matched in onActivityResult to reload the current tab with the
                // stored search name.
                startActivityForResult(intent1,4);
                break;
            case R.id.rl_create://创建红包
                Intent intent=new Intent(this, CreateRedpackageActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("tag","1");
                intent.putExtra("create",bundle);
                // Request code 5 reloads the current tab without a filter when the create screen
                // returns RESULT_OK.
                startActivityForResult(intent,5);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4:
                    // Each tab reads its own preferences file ("SaleAll", "SaleBri", "SalePul");
                    // for tab 3 this is the same "SalePul" file that SalemanPutinFragment reads on
                    // its pulls.
                    if (position == 1) {
                        if (allredpackageFragment != null) {
                            sp = getSharedPreferences("SaleAll", Context.MODE_PRIVATE);
                            merchantPYName = sp.getString("MerchantPYName", null);//搜索成功跳转
                            allredpackageFragment.refreshPullRefreshAdapter(merchantPYName);
                        }
                    } else if (position == 2) {//待放出
                        if (bridgedingFragment != null) {
                            sp = getSharedPreferences("SaleBri", Context.MODE_PRIVATE);
                            merchantPYName = sp.getString("MerchantPYName", null);
                            bridgedingFragment.refreshPullRefreshAdapter(merchantPYName);
                        }
                    } else if (position == 3) {//已放出
                        if (putinFragment != null) {
                            sp = getSharedPreferences("SalePul", Context.MODE_PRIVATE);
                            merchantPYName = sp.getString("MerchantPYName", null);
                            putinFragment.refreshPullRefreshAdapter(merchantPYName);//已放出
                        }
                    }
                    break;
                case 5:
                    // Reloads page 1 with no merchant name and leaves the stored filter untouched.
                    if (position == 1) {
                        if (allredpackageFragment != null) {
                            allredpackageFragment.refreshPullRefreshAdapter(null);
                        }
                    } else if (position == 2) {//待放出
                        if (bridgedingFragment != null) {
                            bridgedingFragment.refreshPullRefreshAdapter(null);
                        }
                    } else if (position == 3) {//已放出
                        if (putinFragment != null) {
                            putinFragment.refreshPullRefreshAdapter(null);
                        }
                    }
                    break;
            }
        }
    }
}
