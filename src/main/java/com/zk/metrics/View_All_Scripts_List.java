/*
 * Lists every stored script except the one named "-SingleTestInScriptMode-" in a grid, and opens
 * ControllerMainActivity for the tapped script by passing its id. Two passes over the database's
 * script collection fill items (display labels) and scriptsArray (script objects) in the same
 * order, so one grid position indexes both. The main-menu button returns to MainMenuList, while
 * the back key returns to Create_View_Script_List.
 */
package com.zk.metrics;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zk.metrics.adapter.MainMenuListAdapter;
import com.zk.metrics.database.ScriptInfo;
import com.zk.metrics.database.ZKDatabase;
import com.zk.metrics.scripts.controller.ControllerMainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class View_All_Scripts_List extends ZKActivity   {


	String[] items;

	Builder builder;
	ImageView img_executing;
	TextView txt_executing;
	private MainMenuListAdapter selectedAdapter2;

	private ArrayList<String> list2;

	 private ZKDatabase mDatabase;
	 ArrayList<ScriptInfo> scriptsArray;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_gridview);
		
		String instructions[] = {"View this script", "Execute this script"};
		
		// Initializing
		selectedAdapter2 = new MainMenuListAdapter(this, instructions);
		selectedAdapter2.setNotifyOnChange(true);
		list2 = new ArrayList<String>();
		for(int i=0;i<instructions.length;i++){
			list2.add(instructions[i]);
		}

		builder = new AlertDialog.Builder(this);
		View header = findViewById(R.id.loginHeader);
		TextView titleView = (TextView) header.findViewById(R.id.headerTitle);
		titleView.setText("View All Scripts");
		img_executing = (ImageView) header.findViewById(R.id.executing);
		txt_executing = (TextView) header.findViewById(R.id.executingText);

		// The executing indicator and its text are hidden on this screen.
		img_executing = (ImageView) header.findViewById(R.id.executing);
		img_executing.setVisibility(View.GONE);

		txt_executing = (TextView) header.findViewById(R.id.executingText);
		txt_executing.setVisibility(View.GONE);
		
		ZKDatabase.createDatabase(this);
		mDatabase = ZKDatabase.instance();
		mDatabase.loadData();
		

		Button btn_main_menu = (Button) header.findViewById(R.id.mainmenu);
		btn_main_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						MainMenuList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				finish();
			}
		});
		
		
		
		ZKDatabase.createDatabase(this);
		mDatabase = ZKDatabase.instance();
		mDatabase.loadData();
		
		Collection<ScriptInfo> scripts = mDatabase.getScripts();
		
		// The first pass counts the entries to show, so items can be sized exactly; the name match
		// ignores case. Example: three scripts, one of them the single-test entry, give a size of
		// 2.
		int size = 0;
		
		if(scripts.size() > 0)
        {
		   Iterator<ScriptInfo> recordSet = scripts.iterator();
			
			
			
			    while(recordSet.hasNext())
			    {
			    	ScriptInfo SR = null;
			    	
			    	SR = recordSet.next();
			    	
			    	if(!SR.getScriptName().equalsIgnoreCase("-SingleTestInScriptMode-"))
			    	{
			    		size++;
			    	}
			    }
      }
		
		items = new String[size];
		
		scriptsArray = new ArrayList<ScriptInfo>();
		
		 int cnt = 0;
         // The second pass must skip exactly the same names as the first. Otherwise cnt would run
         // past the end of items, or entries would stay null. This relies on the collection
         // yielding the same elements in the same order on both passes.
         if(scripts.size() > 0)
         {
            Iterator<ScriptInfo> recordSet = scripts.iterator();
 			
 			
 			
 			while(recordSet.hasNext())
 			{
 			    ScriptInfo SR = null;
 			    	
 			    SR = recordSet.next();
 			    if(!SR.getScriptName().equalsIgnoreCase("-SingleTestInScriptMode-"))
		    	{
 			    	scriptsArray.add(SR);
 			        
 			        // Each label gets the "Script - " prefix, and its index equals the script's
 			        // index in scriptsArray.
 			        items[cnt] = "Script - " + SR.getScriptName();
 			        
 			       cnt++;
		    	}
 			   
 			}
         }
		
		
		GridView gridview = (GridView) findViewById(R.id.gridView1);
		// The grid uses its own adapter over items; with no scripts, or only the single-test one,
		// the array is empty and so is the grid.
		gridview.setAdapter(new MainMenuListAdapter(this, items));

		gridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {

				int gridPosition = position;
		
						Intent intent = new Intent(getApplicationContext(),
								ControllerMainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						
						
						// The grid position indexes scriptsArray directly; the chosen script's id
						// goes to ControllerMainActivity under the key "id".
						intent.putExtra("id", scriptsArray.get(gridPosition).getId());

						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						finish();
			}
		});

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Unlike the main-menu button, the back key goes to Create_View_Script_List and then closes
	 * this screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		Intent intent = new Intent(getApplicationContext(),
				Create_View_Script_List.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}
}
