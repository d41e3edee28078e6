package com.recker.flybanner;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FlyBanner (com.recker.flybanner, not the real library): shows the images of the
 * URLs it is given (loaded with Picasso) one at a time, moving to the next every few seconds, and
 * reports a tap with the position of the image shown.
 */
public class FlyBanner extends FrameLayout {

	/** Told the position of the image that was tapped. */
	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	private static final long INTERVAL = 5000;

	/**
	 * Images are swapped in this one ImageView, with no swiping and no position dots. The library
	 * pages its images in a ViewPager with indicator dots.
	 */
	private final ImageView mImageView;
	private final List<String> mUrls = new ArrayList<String>();
	private int mPosition;
	private OnItemClickListener mListener;

	private final Runnable mNext = new Runnable() {
		public void run() {
			if (mUrls.size() > 1) {
				show((mPosition + 1) % mUrls.size());
				postDelayed(this, INTERVAL);
			}
		}
	};

	public FlyBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null && !mUrls.isEmpty()) {
					mListener.onItemClick(mPosition);
				}
			}
		});
	}

	/** Shows these images from the first one on. */
	public void setImagesUrl(List<String> urls) {
		removeCallbacks(mNext);
		mUrls.clear();
		mUrls.addAll(urls);
		if (!mUrls.isEmpty()) {
			show(0);
			postDelayed(mNext, INTERVAL);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	private void show(int position) {
		mPosition = position;
		String url = mUrls.get(position);
		if (TextUtils.isEmpty(url)) {
			mImageView.setImageDrawable(null);
		} else {
			Picasso.with(getContext()).load(url).into(mImageView);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		removeCallbacks(mNext);
		postDelayed(mNext, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mNext);
		super.onDetachedFromWindow();
	}
}
