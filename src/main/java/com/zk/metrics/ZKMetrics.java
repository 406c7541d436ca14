/*
 * A bare screen that only adds the keep-screen-on flag, which ZKActivity.onCreate already set.
 */
package com.zk.metrics;

import android.os.Bundle;
import android.view.WindowManager;

public class ZKMetrics extends ZKActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	}

}
