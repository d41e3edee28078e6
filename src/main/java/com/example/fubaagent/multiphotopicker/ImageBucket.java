/*
 * Holds a named group of image items and a count that starts at zero.
 */
package com.example.fubaagent.multiphotopicker;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
