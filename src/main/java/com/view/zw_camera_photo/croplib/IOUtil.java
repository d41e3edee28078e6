/*
 * Helper for finally blocks: closes the stream if there is one, and logs a close error instead of
 * throwing it.
 */
package com.view.zw_camera_photo.croplib;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {
	/** 关闭流，忽略 null 和关闭时的异常 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
