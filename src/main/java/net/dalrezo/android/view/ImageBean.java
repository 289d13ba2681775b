/*
 * Pairs an image path with an optional thumbnail path and falls back to the image when no
 * thumbnail is set.
 */
package net.dalrezo.android.view;

public class ImageBean {
	public String imagePath;
	public String thumbPath;

	public ImageBean(String imagePath, String thumbPath) {
		this.imagePath = imagePath;
		this.thumbPath = thumbPath;
	}

	public String getThumbPath() {
		return (thumbPath != null && !thumbPath.equals("")) ? thumbPath
				: imagePath;
	}
}
