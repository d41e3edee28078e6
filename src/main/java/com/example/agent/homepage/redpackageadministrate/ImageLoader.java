/*
 * Shows images in ImageViews from a memory cache, or else from a task run on a fixed thread pool.
 * Tasks wait in one queue, and Type picks which one a free thread takes next. A finished bitmap is
 * cached and posted to the main thread. It is set only if the view's tag still names its path, so
 * reused list rows keep their newest image.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews on a few threads, keeping the bitmaps in memory. Type tells which
 * waiting image comes next: FIFO the oldest, LIFO the newest (the rows on screen while a list
 * scrolls).
 */
public class ImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader mInstance;
	private LruCache<String, Bitmap> mLruCache;
	private ExecutorService mThreadPool;
	private LinkedList<Runnable> mTaskQueue = new LinkedList<Runnable>();
	private Type mType;
	/**
	 * Posts to the main looper, where ImageView may be touched.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, Type type) {
		mThreadPool = Executors.newFixedThreadPool(threadCount);
		mType = type;
		// The cache is capped at an eighth of the heap limit and measured in bytes; a 256 MB limit
		// gives 32 MB of bitmaps.
		mLruCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/** The one loader; the first call fixes its thread count and type. */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			mInstance = new ImageLoader(threadCount, type);
		}
		return mInstance;
	}

	/**
	 * Shows the image of path in imageView: a web address when isFromNet, else a file of the
	 * device. A view reused for another path meanwhile keeps the newer one.
	 */
	public void loadImage(final String path, final ImageView imageView, final boolean isFromNet) {
		// The tag is set before the cache check, so an older task still running for this view sees
		// a different path and does not overwrite it.
		imageView.setTag(path);
		Bitmap bitmap = mLruCache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		addTask(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = isFromNet ? DownloadImgUtils.downloadImgByUrl(path, imageView) : decodeFile(path, imageView);
				if (bm == null) {
					return;
				}
				// The bitmap is cached even if the view has since moved on, so the next request
				// for this path is served at once.
				mLruCache.put(path, bm);
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	private Bitmap decodeFile(String path, ImageView imageView) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, then the view's size gives a sample size for
		// the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		ImageSizeUtil.ImageSize size = ImageSizeUtil.getImageViewSize(imageView);
		options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options, size.width, size.height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private synchronized void addTask(Runnable task) {
		mTaskQueue.add(task);
		// Each queued task adds one pool job, but the job runs whichever task takeTask picks: with
		// A then B queued under LIFO, the first free thread runs B.
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable next = takeTask();
				if (next != null) {
					next.run();
				}
			}
		});
	}

	private synchronized Runnable takeTask() {
		if (mTaskQueue.isEmpty()) {
			return null;
		}
		// Queue access is synchronized with addTask, so no two threads take the same task.
		return mType == Type.LIFO ? mTaskQueue.removeLast() : mTaskQueue.removeFirst();
	}
}
