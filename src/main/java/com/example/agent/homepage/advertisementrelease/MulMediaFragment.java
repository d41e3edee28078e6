/*
 * Turns the text ad form into a text-and-link ad. adType reports 2, and link supplies webAddress,
 * which SingleMediaFragment's publish puts in the request. Tapping tv_web opens WebActivity with
 * the current address under "web" in the "webFrag" bundle. onResume shows webAddress again when
 * the screen returns, and published clears it after a successful send.
 */
package com.example.agent.homepage.advertisementrelease;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.fubaagent.R;

/*
 * 多媒体广告: the text with a link, which WebActivity fills in through webAddress
 */
public class MulMediaFragment extends SingleMediaFragment {
    /**
     * Static, so every instance shares one address and it outlives the fragment being rebuilt; an
     * empty string means no link yet.
     */
    public static String webAddress = "";
    private TextView tv_web;

    @Override
    int adType() {
        return 2;
    }

    @Override
    String link() {
        return webAddress;
    }

    @Override
    void published() {
        super.published();
        webAddress = "";
        tv_web.setText(webAddress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        tv_web = rootView.findViewById(R.id.tv_web);
        tv_web.setVisibility(View.VISIBLE);
        tv_web.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("web", webAddress);
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("webFrag", bundle);
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        tv_web.setText(webAddress);
    }
}
