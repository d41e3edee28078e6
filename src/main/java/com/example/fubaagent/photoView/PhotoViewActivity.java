/*
 * Each page is a new ImageView that Picasso fills, from a file or from the network, with z12 shown
 * on error or for an empty entry. destroyItem removes the page from the pager. The counter follows
 * onPageSelected, and it is set once by hand after the pager moves to the start page.
 */
package com.example.fubaagent.photoView;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The images of the extra "url" full screen, one a page, opened at "currentPosition"; a tap
 * closes it. An entry is a web address, or a path of the device when it starts with "/".
 */
public class PhotoViewActivity extends MyBaseActivity {

	private ArrayList<String> urls;
	private TextView photo_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_photo_view);
		// A missing extra becomes an empty list, so the pager has no pages and the counter stays
		// blank.
		urls = getIntent().getStringArrayListExtra("url");
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		int position = getIntent().getIntExtra("currentPosition", 0);
		photo_index = findViewById(R.id.photo_index);
		ViewPager pager = findViewById(R.id.photo_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page object is the ImageView itself, so an identity check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(PhotoViewActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				String url = urls.get(position);
				// A leading "/" is read as a device path and loaded through File; other non-empty
				// text is loaded as an address; null or empty shows z12 directly.
				if (url != null && url.startsWith("/")) {
					Picasso.with(PhotoViewActivity.this).load(new File(url)).error(R.drawable.z12).into(image);
				} else if (url != null && url.length() > 0) {
					Picasso.with(PhotoViewActivity.this).load(url).error(R.drawable.z12).into(image);
				} else {
					image.setImageResource(R.drawable.z12);
				}
				// A tap on any image closes the viewer.
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// The page must be added to the container here; returning it lets destroyItem
				// remove the same view later.
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// ViewPager keeps an out-of-range position within its pages.
		pager.setCurrentItem(position);
		// Position 0 selects no new page, so the listener would not run; the counter is set from
		// the page the pager actually shows.
		showIndex(pager.getCurrentItem());
	}

	private void showIndex(int position) {
		// Position 2 of 5 shows "3/5".
		photo_index.setText(urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
	}
}
