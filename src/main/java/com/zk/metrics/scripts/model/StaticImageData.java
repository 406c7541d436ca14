/*
 * Turns a list of saved tests into gallery button items, one per test, each labelled "type -
 * name", carrying the test's id and showing the same image from the fixed resource table. The
 * result is kept in a static field that every call replaces, so callers holding an earlier array
 * keep the old one.
 */
package com.zk.metrics.scripts.model;

import com.zk.metrics.R;
import com.zk.metrics.ZKActivity;
import com.zk.metrics.database.TestInfo;

import java.util.ArrayList;

public class StaticImageData extends ZKActivity {

	// all image resource ids
	private static int[] imageResIds = new int[] { R.drawable.spacer,
			R.drawable.spacer, R.drawable.spacer, R.drawable.spacer,
			R.drawable.spacer, R.drawable.spacer, R.drawable.spacer,
			R.drawable.spacer };

	// Image array singleton instance
	private static ImageItem[] mImageItemArray;

	/*
	 * Creates a new ImageItem[] from the given tests and
	 * returns it.
	 * 
	 * -- Note: This code is not thread safe
	 */
	public static ImageItem[] getImageItemArrayInstance(
			ArrayList<TestInfo> testList) {

		// Built anew on each call, so tests saved since the last call are listed too
		{
			// An empty list gives an empty array, and a null list throws before anything is built.
			mImageItemArray = new ImageItem[testList.size()];

			// Each ImageItem in the array specifies an image which
			// is to be used as a button in the gallery.

			for (int i = 0; i < mImageItemArray.length; i++) {

				// The second parameter is a constant image resource ID
				// to be used as the button in the screen.
				ImageItem imageItem = new ImageItem(testList.get(i).getType()
						+ " - " + testList.get(i).getTestName(), imageResIds[1],
						testList.get(i).getId());
				mImageItemArray[i] = imageItem;
			}
		}

		// Every element is set by the loop, so the returned array never holds null entries.
		return mImageItemArray;
	}

}
