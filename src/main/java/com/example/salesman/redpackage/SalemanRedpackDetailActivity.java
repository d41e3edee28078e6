/*
 * Reuses SalemanWaitdoDetailActivity's screen by rewriting the intent extras before the parent's
 * onCreate reads them. It then adjusts the buttons and status image by state. Only state 2 gets
 * its own action, a request to take the packet off the shelf; states 0 and 6 keep the parent's
 * controls.
 */
package com.example.salesman.redpackage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.example.fubaagent.R;
import com.example.salesman.waitDo.SalemanWaitdoDetailActivity;

/**
 * 业务员红包管理里的红包详情：与待办的红包详情同一页面（待审核 0 审核、申请下架中 6 审核下架），
 * 已放出（2）的红包可申请下架（OffShelfActivity，offshelf 由列表设定），其余状态只看不操作。
 * 操作成功返回 RESULT_OK，列表刷新。
 */
public class SalemanRedpackDetailActivity extends SalemanWaitdoDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Bundle extras = getIntent().getExtras();
        final int state = extras.getInt("state");
        // 列表给的是 state 和 int 的 BonusId，详情页读 BonusState 和字符串的 BonusId
        getIntent().putExtra("BonusState", state).putExtra("BonusId", String.valueOf(extras.getInt("BonusId")));
        // Must come after the putExtra calls, because the parent reads BonusState and BonusId
        // during its own onCreate.
        super.onCreate(savedInstanceState);
        ImageView ima_type = findViewById(R.id.ima_type);
        Button btn_yes = findViewById(R.id.btn_yes);
        if (state == 2) {
            ima_type.setImageResource(R.mipmap.o4);
            findViewById(R.id.btn_no).setVisibility(View.GONE);
            btn_yes.setText("申请下架");
            // Replaces whatever listener the parent set on btn_yes, since this runs after
            // super.onCreate.
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SalemanRedpackDetailActivity.this, OffShelfActivity.class);
                    intent.putExtras(extras);
                    // MerchantId is a field of the parent. OffShelfActivity sends it as storeId.
                    intent.putExtra("MerchantId", MerchantId);
                    // 与拒绝原因同为请求 6：RESULT_OK 时本页返回 RESULT_OK 并关闭
                    startActivityForResult(intent, 6);
                }
            });
        } else if (state != 0 && state != 6) {
            // States other than 0, 2 and 6 get no actions: the check area is hidden and only the
            // status image changes. States outside 1, 3 and 4 keep the parent's image.
            findViewById(R.id.lay_Check).setVisibility(View.GONE);
            if (state == 1) {
                ima_type.setImageResource(R.drawable.o5);
            } else if (state == 3) {
                ima_type.setImageResource(R.mipmap.xiajia1);
            } else if (state == 4) {
                ima_type.setImageResource(R.mipmap.weitongg);
            }
        }
    }
}
