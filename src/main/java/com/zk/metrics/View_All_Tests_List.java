/*
 * Shows the saved tests, minus "Reset Data Connection" entries, in a grid labelled "type - name",
 * and opens the editor screen for a tapped test's type. Tests come from the database into two
 * parallel collections: the labels go to the adapter, and the TestInfo records are kept for click
 * lookup, so a grid position indexes straight into the records. A tap copies that record's fields
 * into intent extras for the matching Create_* activity and finishes this screen. The header's
 * main menu button leads to MainMenuList, and the back key leads to Create_View_Test_List.
 */
package com.zk.metrics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zk.metrics.adapter.MainMenuListAdapter;
import com.zk.metrics.database.TestInfo;
import com.zk.metrics.database.ZKDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class View_All_Tests_List extends ZKActivity{
    
	
	private ZKDatabase mDatabase;
	/**
	 * Grid labels; after onCreate this holds exactly as many entries as testsArray, in the same
	 * order.
	 */
	String items[];
	ArrayList<TestInfo> testsArray;	
	
	/**
	 * Header indicators for a running test; this screen hides both, so neither takes space in the
	 * header.
	 */
	ImageView img_executing;
	TextView txt_executing;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_gridview);
		
		View header = findViewById(R.id.loginHeader);		
		TextView title = (TextView) header.findViewById(R.id.headerTitle);	
		title.setText("View All Tests");	
		
		img_executing = (ImageView) header.findViewById(R.id.executing);
		img_executing.setVisibility(View.GONE);
		txt_executing = (TextView) header.findViewById(R.id.executingText);
		txt_executing.setVisibility(View.GONE);
							
		ZKDatabase.createDatabase(this);
        mDatabase = ZKDatabase.instance();
		
		mDatabase.loadData();  
		
		Button btn_main_menu = (Button) header.findViewById(R.id.mainmenu);
		
		// Opens MainMenuList with a slide-in transition and then finishes this activity, so it is
		// not left on the back stack under the menu.
		btn_main_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {      	
            	
            	Intent intent = new Intent(getApplicationContext(), MainMenuList.class);
    			// FLAG_ACTIVITY_NO_USER_ACTION keeps the platform from calling onUserLeaveHint on
    			// this activity for the switch.
    			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    			startActivity(intent);
    			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
    			
    			finish();
            }
        }); 
        ZKDatabase.createDatabase(this);
        mDatabase = ZKDatabase.instance();    
        mDatabase.loadData();
        
        // The collection's iteration order sets the order of the grid cells.
        Collection<TestInfo> tests = mDatabase.getTests();
        // trimmed below to the entries listed: reset data connection entries are not
        this.items = new String[tests.size()];
        testsArray = new ArrayList();
        
        int cnt=0;
        
        if (tests.size()>0){        	
        	Iterator<TestInfo> recordSet = tests.iterator();
        	while (recordSet.hasNext()) {
        		TestInfo testRecord = recordSet.next();
        		// The match ignores case, so a reset entry in any casing is dropped; a skipped
        		// record leaves cnt unchanged, so items stays packed from index 0 with no gaps.
        		if(!testRecord.getType().equalsIgnoreCase("Reset Data Connection")){
        			testsArray.add(testRecord);        		
        			items[cnt] = testRecord.getType() + " - " + testRecord.getTestName();
        			cnt++;
        		}
        	}
        }       
        // Example: five tests with one reset entry leave cnt at 4 and items[4] null; copyOf cuts
        // the array to length 4, so the adapter gets no null label and its cell count equals
        // testsArray.size().
        items = Arrays.copyOf(items, cnt);
        
        
        GridView gridview = (GridView) findViewById(R.id.gridView1);
        gridview.setAdapter(new MainMenuListAdapter(this, items));

        // attach item listener
        gridview.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {

            	String type;
            	// position comes from a grid built from items, which is index-aligned with
            	// testsArray, so it is a valid index here.
            	type = testsArray.get(position).getType();
            	// Types are compared ignoring case; a type that matches none of the five branches
            	// starts nothing, and the screen stays open.
            	if(type.equalsIgnoreCase("Ping")){
            		Intent intent = new Intent(getApplicationContext(), Create_Ping_Test.class);
            		intent.putExtra("name", testsArray.get(position).getTestName());
            		// The byte count is put as a String extra, built from the int through Integer,
            		// not as an int extra.
            		intent.putExtra("numBytes", new Integer(testsArray.get(position).getNumBytes()).toString());
            		intent.putExtra("id", testsArray.get(position).getId());
            		intent.putExtra("ip", testsArray.get(position).getIP());
            		intent.putExtra("recursive", testsArray.get(position).getRecursive());
                	intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);                 	            	
                	startActivity(intent);
                	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                	finish();
            	}else if(type.equalsIgnoreCase("FTP Upload")){
            		// FTP upload passes the user name, password and upload size, with the size
            		// again turned into a String.
            		Intent intent = new Intent(getApplicationContext(), Create_FTP_Upload_Test.class);
            		intent.putExtra("name", testsArray.get(position).getTestName());
            		intent.putExtra("ip", testsArray.get(position).getIP());
            		intent.putExtra("user", testsArray.get(position).getUserName());
            		intent.putExtra("pass", testsArray.get(position).getPassword());
            		intent.putExtra("id", testsArray.get(position).getId());
            		intent.putExtra("uploadfilesize", new Integer(testsArray.get(position).getUploadFileSize()).toString());
            		intent.putExtra("recursive", testsArray.get(position).getRecursive());
                	intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);                 	            	
                	startActivity(intent);
                	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                	finish();
            		
            	}else if(type.equalsIgnoreCase("FTP Download")){
            		// FTP download passes the file name to fetch in place of a size, along with
            		// the same credentials as the upload branch.
            		Intent intent = new Intent(getApplicationContext(), Create_FTP_Download_Test.class);
             		intent.putExtra("id", testsArray.get(position).getId());
            		intent.putExtra("name", testsArray.get(position).getTestName());
            		intent.putExtra("ip", testsArray.get(position).getIP());
            		intent.putExtra("user", testsArray.get(position).getUserName());
            		intent.putExtra("pass", testsArray.get(position).getPassword());
            		intent.putExtra("downloadfile", testsArray.get(position).getDownloadFile());
            		intent.putExtra("recursive", testsArray.get(position).getRecursive());
                	intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);                 	            	
                	startActivity(intent);
                	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                	finish();
            		
            	}else if(type.equalsIgnoreCase("HTTP Upload")){
            		// The HTTP editors get no user or password extras, only the id, name, address,
            		// recursive setting and either the size or the file name.
            		Intent intent = new Intent(getApplicationContext(), Create_Http_Upload_Test.class);
            		intent.putExtra("id", testsArray.get(position).getId());
            		intent.putExtra("name", testsArray.get(position).getTestName());
            		intent.putExtra("uploadfilesize", new Integer(testsArray.get(position).getUploadFileSize()).toString());
            		intent.putExtra("ip", testsArray.get(position).getIP());
            		intent.putExtra("recursive", testsArray.get(position).getRecursive());
                	intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);                 	            	
                	startActivity(intent);
                	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                	finish();
            		
            	}else if(type.equalsIgnoreCase("HTTP Download")){
            		Intent intent = new Intent(getApplicationContext(), Create_Http_Download_Test.class);
            		intent.putExtra("id", testsArray.get(position).getId());
            		intent.putExtra("name", testsArray.get(position).getTestName());
            		intent.putExtra("downloadfile", testsArray.get(position).getDownloadFile());
            		intent.putExtra("ip", testsArray.get(position).getIP());
            		intent.putExtra("recursive", testsArray.get(position).getRecursive());
                	intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);                 	            	
                	startActivity(intent);
                	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                	finish();
            		
            	}
            	
                	
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// After the default back handling runs, this opens Create_View_Test_List and finishes, so
		// back always lands on that list screen with the same slide transition.
		Intent intent = new Intent(getApplicationContext(), Create_View_Test_List.class);             	
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}
	
}
