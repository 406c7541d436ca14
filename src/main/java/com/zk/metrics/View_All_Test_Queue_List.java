/*
 * Lists each script in the stored test queue named "testQueue" as a "Script - name" cell in a
 * grid, once the database is loaded, with the header title set through the inherited setHeader
 * helper and the soft keyboard kept hidden.
 */
package com.zk.metrics;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.zk.metrics.adapter.MainMenuListAdapter;
import com.zk.metrics.database.ScriptInfo;
import com.zk.metrics.database.TestQueue;
import com.zk.metrics.database.ZKDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class View_All_Test_Queue_List extends ZKActivity{
    
	private ZKDatabase mDatabase;
	String items[];
	ArrayList<ScriptInfo> testsArray;
	TestQueue testQueue;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_gridview);
		
		setHeader("View All Test Queue");
		
		ZKDatabase.createDatabase(this);
        mDatabase = ZKDatabase.instance();    
        mDatabase.loadData();
        
        // The queue is read only after loadData has run on the shared instance, so the grid shows
        // what the database holds when this screen is created.
        testQueue = mDatabase.getTestQueue("testQueue");
        Collection<ScriptInfo> tests = testQueue.getQueue();
        // The label array is sized to the queue size first, and every slot is filled, one per
        // script in iteration order; an empty queue gives an empty grid.
        this.items = new String[tests.size()];
        testsArray = new ArrayList();
        
        int cnt=0;
        
        if (tests.size()>0){        	
        	Iterator<ScriptInfo> recordSet = tests.iterator();
        	while (recordSet.hasNext()) {
        		ScriptInfo testRecord = recordSet.next();        		
        		// testsArray and items share the index cnt, so grid position n matches testsArray
        		// entry n.
        		testsArray.add(testRecord);        		
        		items[cnt] = "Script - " + testRecord.getScriptName();
        		cnt++;
        	}
        }    
      
        GridView gridview = (GridView) findViewById(R.id.gridView1);
        gridview.setAdapter(new MainMenuListAdapter(this, items));

        gridview.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {

         
       
            }
        });
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

}
