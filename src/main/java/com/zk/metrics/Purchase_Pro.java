package com.zk.metrics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.zk.metrics.billing.StoreBilling;

/** Buys the Pro version from the store; a completed purchase starts the Pro start. */
public class Purchase_Pro extends ZKActivity {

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
					return;
				}
				AlertDialog dialog = new AlertDialog.Builder(Purchase_Pro.this).create();
				dialog.setIcon(R.drawable.icon);
				dialog.setTitle("Purchase Not Completed");
				dialog.setMessage("The purchase of ZK Metrics Pro was not completed.");
				dialog.setButton("OK", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}});
				dialog.show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		open(MainMenuList.class);
	}
}
