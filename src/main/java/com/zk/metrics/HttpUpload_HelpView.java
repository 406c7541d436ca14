/*
 * Shows the HTTP Upload help layout under its header; Back returns to the Create HTTP Upload test
 * screen.
 */
package com.zk.metrics;

import android.os.Bundle;

/** What the HTTP Upload test needs of its server. */
public class HttpUpload_HelpView extends ZKActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpviewlayout);

		setHeader("HTTP Upload Help");
	}

	@Override
	public void onBackPressed() {
		open(Create_Http_Upload_Test.class);
	}
}
