/*
 * Single-button screen that asks StoreBilling to buy the Pro product and, on success, opens the
 * Pro splash screen. On failure it shows an alert and stays here.
 */
package com.zk.metrics;

import android.os.Bundle;
import android.view.View;

import com.zk.metrics.billing.StoreBilling;

/** Buys the Pro version from the store; a completed purchase starts the Pro start. */
public class Purchase_Pro extends ZKActivity {

	/**
	 * Product id passed to StoreBilling.purchase.
	 */
	static final String PRODUCT_PRO = "zk_metrics_pro";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchaseprolayout);

		setHeader("Purchase Pro");

		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StoreBilling.purchase(getApplicationContext(), PRODUCT_PRO)) {
					open(SplashScreen_Pro.class);
					// The return keeps the failure alert from showing after a successful purchase.
					return;
				}
				showAlert("Purchase Not Completed", "The purchase of ZK Metrics Pro was not completed.");
			}
		});
	}

	@Override
	public void onBackPressed() {
		open(MainMenuList.class);
	}
}
