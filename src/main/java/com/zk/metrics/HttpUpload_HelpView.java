package com.zk.metrics;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** What the HTTP Upload test needs of its server. */
public class HttpUpload_HelpView extends ZKActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpviewlayout);

		View header = findViewById(R.id.loginHeader);
		((TextView) header.findViewById(R.id.headerTitle)).setText("HTTP Upload Help");
		header.findViewById(R.id.executing).setVisibility(View.GONE);
		header.findViewById(R.id.executingText).setVisibility(View.GONE);
		header.findViewById(R.id.mainmenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(MainMenuList.class);
			}
		});
	}

	@Override
	public void onBackPressed() {
		open(Create_Http_Upload_Test.class);
	}
}
