/*
 * Shows the ad-release screen: a two-page ViewPager holding the single- and multi-media fragments
 * under a tab row with a sliding cursor, plus the agent's pre-charge balance. onCreate binds
 * views, reads regionId from the "address" preferences, sizes the cursor to half the screen and
 * only then builds the pager and its listeners. onStart requests the balance each time the screen
 * becomes visible. The reply reaches handler as message what 1, which parses the JSON and writes
 * the amount into text_id. Title clicks close the screen, open recharge or open the release-detail
 * list.
 */
package com.example.agent.homepage.advertisementrelease;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;
import com.example.myremainsum.RechargeActivity;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 广告发布
 */
public class AdvertisementreleaseActivity extends MyFragActivity {
    private TextView text1;
    private TextView text2;
    private ViewPager mPager;

    private List<Fragment> mDatas;
    private FragmentPagerAdapter mAdapter;
    private Button button_01;
    private TextView text_id;
    private ImageView image1;
    private ImageView cursor;// 标签指示图片

    /**
     * Set once in initTabLine; it is both the cursor width and the distance the cursor travels
     * between the two tabs.
     */
    private int screenW;// 屏幕宽度的一半
    /**
     * Last page reported by onPageSelected; onPageScrolled uses it to tell a drag from page 0
     * apart from a drag from page 1.
     */
    private int mCurrentPageIndex;
    private Button button;
    private LinearLayout l;
    private TextView tv_free;
    private TextView tv_nofree;
    private LinearLayout lay_free;
    private LinearLayout lay_nofree;

    private int regionId;//城市id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.advertisementrelease_main);
        findid();
        titleView();
        method();
        // onCreate always runs before onStart, so getAgentMoneyData gets the stored region; the
        // value is 0 when the preferences lack the key.
        SharedPreferences sp = getSharedPreferences("address", MODE_PRIVATE);
        regionId = sp.getInt("regionId", 0);
        // Must come before InitView, since onPageScrolled multiplies by screenW.
        initTabLine(); //初始化标签指示线的宽度
        InitView(); //初始化ViewPager

    }


    @Override
    protected void onStart() {
        super.onStart();
        getAgentMoneyData(regionId);
    }


    private void findid() {
        mPager = findViewById(R.id.vPager);
        tv_free = findViewById(R.id.tv_unreceive);
        tv_nofree = findViewById(R.id.tv_aleadyreceive);
        lay_free = findViewById(R.id.lay_unreceive);
        lay_nofree = findViewById(R.id.lay_aleadyreceive);
        cursor = findViewById(R.id.cursor1);

        button_01 = findViewById(R.id.button_01);
        text_id = findViewById(R.id.text_id);
        button = findViewById(R.id.button);

        // rgb(235, 94, 94) equals #eb5e5e, the colour used for the selected tab text.
        button.setBackgroundColor(Color.rgb(235, 94, 94));


    }

    private void method() {
    }

    private void initTabLine() {

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // On a 1080-pixel-wide screen this gives 540, one tab's width.
        screenW = outMetrics.widthPixels / 2;
        ViewGroup.LayoutParams lp = cursor.getLayoutParams();
        lp.width = screenW;
        cursor.setLayoutParams(lp);
    }


    private void InitView() {
        lay_free.setOnClickListener(new MyOnClickListener(0));
        lay_nofree.setOnClickListener(new MyOnClickListener(1));
        mDatas = new ArrayList<Fragment>();

        SingleMediaFragment singleMediaFragment = new SingleMediaFragment();
        MulMediaFragment mulMediaFragment = new MulMediaFragment();

        // List order fixes page order: single-media is page 0 (lay_free tab) and multi-media is
        // page 1 (lay_nofree tab).
        mDatas.add(singleMediaFragment);
        mDatas.add(mulMediaFragment);

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mDatas.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mDatas.get(position);
            }
        };
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Both texts go back to grey first, so only the newly selected tab ends up red.
                resetTextView();
                switch (position) {
                    case 0:
                        tv_free.setTextColor(Color.parseColor("#eb5e5e"));
                        break;
                    case 1:
                        tv_nofree.setTextColor(Color.parseColor("#eb5e5e"));
                        break;
                }
                mCurrentPageIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffest, int positionOffestPx) {
                // The cast requires the cursor's parent to be a LinearLayout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor.getLayoutParams();
                // Both branches reduce to positionOffest * screenW. With screenW 540 and offset
                // 0.5, a drag from page 0 gives 0.5*540 = 270, and a drag back from page 1 gives
                // 540 + (0.5 - 1)*540 = 270. When position is 1 the margin keeps its last value.
                if (mCurrentPageIndex == 0 && position == 0)

                    lp.leftMargin = (int) (positionOffest * screenW + mCurrentPageIndex * screenW);
                else if (mCurrentPageIndex == 1 && position == 0)
                    lp.leftMargin = (int) (mCurrentPageIndex * screenW + (positionOffest - 1) * screenW);
                cursor.setLayoutParams(lp);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            private void resetTextView() {
                tv_free.setTextColor(Color.parseColor("#525252"));
                tv_nofree.setTextColor(Color.parseColor("#525252"));
            }
        });
    }

    //  标题监听事件
    public void onClick(View v) {
        // The recharge button sets the static RechargeActivity.recharge to 0 before starting that
        // screen. title_name2, labelled 发布明细 in titleView, opens MediaActivity. Other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;

            case R.id.button:
                RechargeActivity.recharge = 0;
                Intent intent = new Intent(this, RechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.title_name2:
                Intent intent2 = new Intent(getApplicationContext(), MediaActivity.class);
                startActivity(intent2);
        }
    }


    //查询代理商余额
    public void getAgentMoneyData(int regionId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("regionId", Integer.toString(regionId));
        netutils.getInstance().getFromServer(HttpUrlConstant.SEARCHAGENTMONEY_DATA, map, handler, 1);
    }

    /**
     * Tapping a tab moves the pager to a fixed page; the page change then fires onPageSelected,
     * which recolours the tabs.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * messages are handled there and may update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    if (result != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            // Any reply without result 1, or a null reply, leaves text_id
                            // unchanged.
                            if (jsonObject.getInt("result") == 1) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (data != null) {
                                    // Both keys must be present and numeric; if either is missing,
                                    // getDouble throws, the catch logs it and text_id keeps its
                                    // old text.
                                    Double agMoney = data.getDouble("agMoney");
                                    Double money = data.getDouble("agPreloadMoney");
                                    DecimalFormat df = new DecimalFormat("#.####");
                                    df.setRoundingMode(RoundingMode.FLOOR);
                                    // The amount is floored to 4 decimals, so 100 shows as "100".
                                    text_id.setText("预充值余额：" + df.format(money) + "元");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void titleView() {
        View title_layout = findViewById(R.id.title_layout);
        text1 = title_layout.findViewById(R.id.title_name);
        text2 = title_layout.findViewById(R.id.title_name2);
        text1.setText("广告发布");
        text2.setText("发布明细");
    }
}
