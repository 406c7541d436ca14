/*
 * Immutable holder pairing a list caption and drawable resource id with the test id that script
 * editing toggles.
 */
package com.zk.metrics.scripts.model;

/** One test as the script editor lists it: its caption, image and test id. */
public class ImageItem {

	private final String caption;
	private final int imageResId;
	private final String testId;

	public ImageItem(String caption, int imageResId, String testId) {
		this.caption = caption;
		this.imageResId = imageResId;
		this.testId = testId;
	}

	public String getCaption() { return caption; }

	public int getImageResId() { return imageResId; }

	public String getTestId() { return testId; }
}
