/*
 * Fixed cache file paths under one folder on external storage, shared by the camera, album and
 * crop steps; the folder is created when the class is first loaded.
 */
package com.view.zw_camera_photo;

import android.os.Environment;

import java.io.File;

/**
 * 拍照、相册、裁剪所用的图片缓存文件
 */
public class FileUtil {
	private static final String DIR = Environment.getExternalStorageDirectory() + File.separator + "fubaagent";
	/** 相机拍照输出 */
	public static final String PUBLIC_CACHE = DIR + File.separator + "camera.jpg";
	/** 相册图片的副本 */
	public static final String IMG_CACHE1 = DIR + File.separator + "album.jpg";
	/** 裁剪结果 */
	public static final String IMG_CACHE2 = DIR + File.separator + "crop.png";

	static {
		// Runs once at class load, before any path here can be used; the mkdirs result is not
		// checked.
		new File(DIR).mkdirs();
	}
}
