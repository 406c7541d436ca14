/*
 * Lists the stored scripts in a grid and appends the tapped one to the single test queue kept
 * under the id "testQueue", then saves the database. onCreate loads the database, fetches or
 * creates that queue, and builds two parallel collections, display labels and ScriptInfo records,
 * whose indexes match grid positions. The click handler uses the grid position to pick the record,
 * stores the queue and saves. It then shows a success or error dialog, and on OK restarts this
 * screen so it reloads from the database.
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
import com.zk.metrics.database.ScriptInfo;
import com.zk.metrics.database.TestQueue;
import com.zk.metrics.database.ZKDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class Add_To_Message_Queue extends ZKActivity {

	/**
	 * Shared builder; every click creates a fresh dialog from it rather than reusing one.
	 */
	AlertDialog.Builder builder;

	/**
	 * Holds only the listed scripts, in the same order as items, so scriptsArray.get(position) is
	 * the script whose label was tapped.
	 */
	ArrayList <ScriptInfo> scriptsArray;

	private ZKDatabase mDatabase;
	TestQueue testQueue;
	String [] items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_to_testing_queue_screen);

		// Header title -------------------------------------

		setHeader("Add To Testing Queue");

		builder = new AlertDialog.Builder(this);

		// Create Database
		ZKDatabase.createDatabase( this );

		// Load stored data from Database.
		mDatabase = ZKDatabase.instance();
		// Loaded before the queue and scripts are read so both reflect what was last saved.
		mDatabase.loadData();

		testQueue = mDatabase.getTestQueue("testQueue");
		if (testQueue == null)
		{
			// If there is no test queue existing in database, create new one.
			testQueue = new TestQueue();
			testQueue.setId("testQueue");
		}
		
		Collection<ScriptInfo> scripts = mDatabase.getScripts();

		// Sized for every script, including the hidden one skipped below, so trailing slots may
		// stay null until the trim.
		items = new String[scripts.size()];

		scriptsArray = new ArrayList<ScriptInfo>();

		int cnt = 0;

		if (scripts.size() > 0)
		{
			Iterator<ScriptInfo> recordSet = scripts.iterator();
			while (recordSet.hasNext())
			{
				ScriptInfo scriptRecord = recordSet.next();
				// Single-test runs keep a hidden script, which is not listed.
				if (scriptRecord.getScriptName().equalsIgnoreCase("-SingleTestInScriptMode-"))
					continue;
				scriptsArray.add(scriptRecord);

				items[cnt] = "Script - " + scriptRecord.getScriptName();
				cnt++;
			}
		}
		// Trims the unused slots: with three scripts of which one is hidden, items has length 3
		// but cnt is 2, so the adapter gets two labels and no null entry.
		items = Arrays.copyOf(items, cnt);


		GridView gridview = (GridView) findViewById(R.id.gridView1);
		gridview.setAdapter(new MainMenuListAdapter(this, items));

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					final int position, long id) {

				// Add Script to Test Queue here.
				testQueue.addToQueue(scriptsArray.get(position));

				// The in-memory queue, whether loaded or newly created, is handed to the database
				// before saveData writes it out.
				mDatabase.addTestQueue(testQueue);

				boolean result = mDatabase.saveData();
				if (result)
				{
					AlertDialog dialog = builder.create();
					dialog.setIcon(R.drawable.icon);
					dialog.setTitle("Success");
					dialog.setMessage("Script: " + scriptsArray.get(position).getScriptName() + " Added to Test Queue");
					dialog.setButton("OK" , new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();		    	
						// Finishing this instance before starting a new one rebuilds the list and
						// queue from storage instead of stacking a second copy of the screen.
						finish();
						Intent intent = new Intent(getApplicationContext(), Add_To_Message_Queue.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}});
					dialog.show();
				}
				else
				{
					AlertDialog dialog = builder.create();
					dialog.setIcon(R.drawable.icon);
					dialog.setTitle("Error");
					// Both outcomes end the same way on OK, so a failed save still reloads the
					// screen from what is actually stored.
					dialog.setMessage("Script: " + scriptsArray.get(position).getScriptName() + " NOT Added to Test Queue");
					dialog.setButton("OK" , new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();		    	
						finish();
						Intent intent = new Intent(getApplicationContext(), Add_To_Message_Queue.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}});
					dialog.show();
				}			    
			}
		});

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	} // End onCreate

}
