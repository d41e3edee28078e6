/*
 * Fetches an image over HTTP in two ways. One streams the response body into a file and reports
 * success as a boolean. The other decodes a Bitmap downsampled to the ImageView's size, using a
 * bounds-only decode first and a full decode after rewinding the same buffered stream. Each
 * returns false or null on any exception.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadImgUtils {
	// 下载图片的工具方法：
	public static boolean downloadImgByUrl(String urlStr, File file) {

		FileOutputStream fos = null;
		InputStream is = null;
		try {
			URL url;
			url = new URL(urlStr);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			// The body is copied in 512-byte chunks until read returns -1 at end of stream.
			byte[] buf = new byte[512];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.flush();
			// 如果图片下载完成了，返回true;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}

		return false;
	}

	/**
	 * Returns the decoded Bitmap, or null on any failure.
	 */
	public static Bitmap downloadImgByUrl(String urlStr, ImageView imageview) {

		FileOutputStream fos = null;
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			URL url;
			url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = new BufferedInputStream(conn.getInputStream());

			// The mark has no limit, so reset() works however much the bounds pass reads.
			is.mark(Integer.MAX_VALUE);
			// 1.将数据进行获取，但是不加载到内存中去
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// 不去真的解析图片，只是返回长宽
			opts.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this pass returns no bitmap and only fills outWidth and
			// outHeight, which the sample size is computed from.
			BitmapFactory.decodeStream(is, null, opts);
			// 得到imageview 需要的宽和高
			ImageSizeUtil.ImageSize imageViewSize = ImageSizeUtil.getImageViewSize(imageview);

			// 2.压缩图片，计算图片压缩的比例
			opts.inSampleSize = ImageSizeUtil.caculateInSampleSize(opts,
					imageViewSize.width, imageViewSize.height);

			// 3.真正的去加载
			opts.inJustDecodeBounds = false;
			// Rewinds to the mark so the real decode reads the image from its first byte.
			is.reset();
			bitmap = BitmapFactory.decodeStream(is, null, opts);
			conn.disconnect();
			// 直接返回bitmap
			return bitmap;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

}
