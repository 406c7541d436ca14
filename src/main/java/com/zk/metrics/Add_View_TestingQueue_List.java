/*
 * Top menu for the test queue, offering to add a script to it or to view it. Each grid entry
 * checks stored data before opening the next screen. Adding needs
 * Create_View_Script_List.hasUserScripts to pass. Viewing needs a queue saved under the id
 * "testQueue", the same id the add screen writes. When a check fails, one shared dialog is filled
 * with a "No Data" message instead of navigating.
 */
package com.zk.metrics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zk.metrics.adapter.MainMenuListAdapter;
import com.zk.metrics.database.ZKDatabase;

/*Menu to add to or view the test queue.*/
public class Add_View_TestingQueue_List extends ZKActivity{

	AlertDialog.Builder builder;

	/**
	 * Created once in onCreate and reused by both branches; each branch sets icon, title, message
	 * and button again before show, so the branch tapped last decides the text.
	 */
	AlertDialog dialog;

	private ZKDatabase mDatabase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_gridview);

		// Header title -------------------------------------

		setHeader("Add/View Testing Queue");

		ZKDatabase.createDatabase( this );
		mDatabase = ZKDatabase.instance();
		// Loaded here so the checks in the click handler see the saved scripts and queue.
		mDatabase.loadData();

		// Positions 0 and 1 in the click handler match these two labels in order; reordering them
		// would swap the actions.
		String [] items = 
			{"Add To Testing Queue", "View Testing Queue"};

		builder = new AlertDialog.Builder(this);
		dialog = builder.create();

		GridView gridview = (GridView) findViewById(R.id.gridView1);
		gridview.setAdapter(new MainMenuListAdapter(this, items));

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				if (position == 0) //Add to Test Queue
				{
					// The add screen lists the user's scripts, so it only opens when at least one
					// exists.
					if (!Create_View_Script_List.hasUserScripts(mDatabase))
					{
						dialog.setIcon(R.drawable.icon);
						dialog.setTitle("No Data");
						dialog.setMessage("Currently no Scripts exist.");
						dialog.setButton("OK" , new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();		    	
						}});
						dialog.show();
					}
					else
					{
						Intent intent = new Intent(getApplicationContext(), Add_To_Message_Queue.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}			    
				else if (position == 1) //View Test Queue
				{
				    // Only tests whether a queue record exists under that id; it does not look at
				    // how many scripts the queue holds.
				    if (mDatabase.getTestQueue("testQueue") == null)
				    {
						dialog.setIcon(R.drawable.icon);
						dialog.setTitle("No Data");
						dialog.setMessage("Currently the Testing Queue is empty.");
						dialog.setButton("OK" , new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();		    	
						}});
						dialog.show();
				    }
				    else
				    {
						Intent intent = new Intent(getApplicationContext(), View_All_Test_Queue_List.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				    }
				}	
			}
		});

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	} // End onCreate

}
