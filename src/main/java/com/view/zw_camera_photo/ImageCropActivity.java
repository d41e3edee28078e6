/*
 * Crops an image file to a rectangle given in screen coordinates and writes the result as PNG,
 * optionally cut to a circle. createIntent packs the extras that onCreate reads; onCreate decodes
 * the source and converts the rectangle to image pixels, and onClick either saves and returns
 * RESULT_OK or returns RESULT_CANCELED.
 */
package com.view.zw_camera_photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.example.fubaagent.R;
import com.view.zw_camera_photo.croplib.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪：按屏幕上的裁剪区域(left, top, right, bottom)裁出图片，写入输出路径后返回 RESULT_OK
 */
public class ImageCropActivity extends Activity {
	private Bitmap source;
	/**
	 * Crop rectangle in image pixels, never empty once onCreate has finished.
	 */
	private Rect area;
	private boolean circle;
	private String outPath;

	/**
	 * cropArea must hold four comma-separated integers in screen pixels, in the order left, top,
	 * right, bottom.
	 */
	public static Intent createIntent(Activity activity, String srcPath, String outPath, String cropArea, boolean circle) {
		Intent intent = new Intent(activity, ImageCropActivity.class);
		intent.putExtra("srcPath", srcPath);
		intent.putExtra("outPath", outPath);
		intent.putExtra("cropArea", cropArea);
		intent.putExtra("circle", circle);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_crop);
		outPath = getIntent().getStringExtra("outPath");
		circle = getIntent().getBooleanExtra("circle", false);
		source = BitmapFactory.decodeFile(getIntent().getStringExtra("srcPath"));
		// A missing or undecodable source ends the activity at once with RESULT_CANCELED.
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(source);
		// 裁剪区域按屏幕宽度换算到图片上，超出图片的部分截去
		String[] parts = getIntent().getStringExtra("cropArea").split(",");
		// Maps screen x to image x: a 1080-wide image on a 720-px screen gives 1.5, so 100 becomes
		// 150; the same factor is also used for the vertical edges.
		float scale = (float) source.getWidth() / getResources().getDisplayMetrics().widthPixels;
		int[] edges = new int[4];
		for (int i = 0; i < 4; i++) {
			// A non-numeric part throws NumberFormatException, and fewer than four parts throw
			// ArrayIndexOutOfBoundsException.
			edges[i] = (int) (Integer.parseInt(parts[i].trim()) * scale);
		}
		area = new Rect(Math.max(0, edges[0]), Math.max(0, edges[1]), Math.min(source.getWidth(), edges[2]),
				Math.min(source.getHeight(), edges[3]));
		// An inverted rectangle, or one lying wholly outside the image, falls back to the whole
		// image.
		if (area.width() <= 0 || area.height() <= 0) {
			area = new Rect(0, 0, source.getWidth(), source.getHeight());
		}
	}

	/**
	 * Handles clicks from crop_ok and crop_cancel; any other view id is ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.crop_ok) {
			// ARGB_8888 keeps transparency, so outside the circle stays clear in the PNG.
			Bitmap cropped = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(cropped);
			if (circle) {
				Path path = new Path();
				path.addCircle(area.width() / 2f, area.height() / 2f, Math.min(area.width(), area.height()) / 2f,
						Path.Direction.CW);
				canvas.clipPath(path);
			}
			// Source and destination rectangles are the same size, so the area is copied without
			// scaling.
			canvas.drawBitmap(source, area, new Rect(0, 0, area.width(), area.height()), new Paint(Paint.FILTER_BITMAP_FLAG));
			FileOutputStream out = null;
			try {
				new File(outPath).getParentFile().mkdirs();
				out = new FileOutputStream(outPath);
				cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
				// RESULT_OK is set only once compress has written the file.
				setResult(RESULT_OK);
			} catch (IOException e) {
				e.printStackTrace();
				setResult(RESULT_CANCELED);
			} finally {
				IOUtil.closeQuietly(out);
			}
			finish();
		} else if (v.getId() == R.id.crop_cancel) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
