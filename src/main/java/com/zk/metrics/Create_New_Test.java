package com.zk.metrics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zk.metrics.adapter.MainMenuListAdapter;
import com.zk.metrics.database.ZKDatabase;

/**
 * Activity that lets the user pick which type of test to create.
 *
 */
public class Create_New_Test extends ZKActivity {

	/** TextView indicating execution status */
	TextView txt_executing;
	/** ImageView used to animate execution */
	ImageView img_executing;

	// instantiate the database
	private ZKDatabase mDatabase;

	/**
	 * Overrides the basic onCreate method, defines grid view in addition to the
	 * selection functionality.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen stays on while this activity is visible.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.main_gridview);

		/**Initializes the title header bar*/
		final View header = findViewById(R.id.loginHeader);  
		TextView title = (TextView)header.findViewById(R.id.headerTitle);
		title.setText("Create New Test");
		/**Initializes the animation picture and its visible state */
		img_executing = (ImageView)header.findViewById(R.id.executing);
		img_executing.setVisibility(View.GONE);
		/**Initializes the animation text and its visible state */
		txt_executing = (TextView)header.findViewById(R.id.executingText);
		txt_executing.setVisibility(View.GONE);
		/**Calls the create database method*/
		ZKDatabase.createDatabase(this);
		// The database is created and loaded before anything on this screen uses it.
		mDatabase = ZKDatabase.instance();
		mDatabase.loadData();
		/**Initialize the main menu button */

		Button btn_main_menu = (Button)header.findViewById(R.id.mainmenu);
		btn_main_menu.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				// The main menu button leaves this screen, and finish() keeps it off the back
				// stack.
				Intent intent = new Intent(getApplicationContext(), MainMenuList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});        
		// the test types shown in the grid
		String[] items = new String[]{"FTP Upload","FTP Download","HTTP Download","HTTP Upload"};
		// The grid positions follow the order of the items array, so reordering the labels
		// requires reordering the branches below.
		GridView gridview = (GridView) findViewById(R.id.gridView1);
		// set the grid adapter
		gridview.setAdapter(new MainMenuListAdapter(this, items));
		// enables functionality inside the gridview
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Each branch opens the matching creation screen and finishes this one, so back
				// from that screen does not return here.
				if(position == 0)
				{
					// will launch 'Create_FTP_Upload_Test'
					Intent intent = new Intent(Create_New_Test.this, Create_FTP_Upload_Test.class);
					// FLAG_ACTIVITY_NO_USER_ACTION suppresses onUserLeaveHint for this activity
					// during the switch.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}
				else if (position == 1)
				{
					// will launch 'Create_FTP_Download_Test'
					Intent intent = new Intent(Create_New_Test.this, Create_FTP_Download_Test.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}
				else if(position == 2)
				{
					// will launch 'Create_Http_Download_Test'
					Intent intent = new Intent(Create_New_Test.this, Create_Http_Download_Test.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}
				else if(position == 3)
				{
					// will launch 'Create_Http_Upload_Test'
					Intent intent = new Intent(Create_New_Test.this, Create_Http_Upload_Test.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}
				else if(position == 4)
				{
					// will launch 'Create_Ping_Test'
					Intent intent = new Intent(Create_New_Test.this, Create_Ping_Test.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();

				}

			}
		});

		// keep the soft keyboard hidden
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}
	/** Overrides the on back pressed method so the buttons work correctly */    
	@Override
	public void onBackPressed()
	{
		// super.onBackPressed() finishes this activity. The explicit start then sends the user to
		// the test list instead of whatever is below on the stack.
		super.onBackPressed(); // ... calls finish() 
		// return the user to the test list screen
		Intent intent = new Intent(getApplicationContext(), Create_View_Test_List.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();

	}
}
