/*
 * Works out the pixel size an ImageView will show, falling back step by step until it has a
 * positive size, and the power-free sample size that shrinks a decoded bitmap to about that size.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

/** How big an ImageView shows its image, and how much a bitmap may shrink to fit it. */
public class ImageSizeUtil {

	public static class ImageSize {
		public int width;
		public int height;
	}

	/**
	 * The view's size: its laid-out size, else its layout size, else its maximum size, else the
	 * screen's.
	 */
	public static ImageSize getImageViewSize(ImageView imageView) {
		ImageSize imageSize = new ImageSize();
		DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		int width = imageView.getWidth();
		// Unmeasured views report 0; MATCH_PARENT and WRAP_CONTENT are negative, so they also fall
		// through.
		if (width <= 0 && lp != null) {
			width = lp.width;
		}
		if (width <= 0) {
			width = imageView.getMaxWidth();
		}
		// An unset maximum is Integer.MAX_VALUE, so it falls back to the screen width as well.
		if (width <= 0 || width == Integer.MAX_VALUE) {
			width = displayMetrics.widthPixels;
		}
		int height = imageView.getHeight();
		if (height <= 0 && lp != null) {
			height = lp.height;
		}
		if (height <= 0) {
			height = imageView.getMaxHeight();
		}
		if (height <= 0 || height == Integer.MAX_VALUE) {
			height = displayMetrics.heightPixels;
		}
		imageSize.width = width;
		imageSize.height = height;
		return imageSize;
	}

	/** The sample size that brings the bitmap of options to about reqWidth x reqHeight, at least 1. */
	public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		// A 4000x3000 image for 1080x1920 gives round(3.70) = 4 and round(1.56) = 2, so it is
		// sampled by 4; an image within both sizes stays at 1.
		if (width > reqWidth || height > reqHeight) {
			int widthRadio = Math.round(width * 1.0f / reqWidth);
			int heightRadio = Math.round(height * 1.0f / reqHeight);
			inSampleSize = Math.max(1, Math.max(widthRadio, heightRadio));
		}
		return inSampleSize;
	}
}
