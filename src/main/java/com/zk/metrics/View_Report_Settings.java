/*
 * Builds the report settings screen with the same header handling as the other settings screens.
 * The title is set, the execution image and text are hidden, and the main-menu button goes back to
 * MainMenuList and closes this screen. The ZKDatabase singleton is created and loaded first
 * because MainMenuListAdapter, which draws the one-item grid, queries it for each row. Item taps
 * are listened for but have no effect.
 */
package com.zk.metrics;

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
import com.zk.metrics.database.ZKDatabase;

public class View_Report_Settings extends ZKActivity {
	
	 ImageView img_executing;
	 TextView txt_executing;
	private ZKDatabase mDatabase;
	
    /**
     * There is a single item, so MainMenuListAdapter draws it at position 0 with the line layout.
     */
    String[] items = {"Turn Reporting On/Off"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_report_settings);
        
         
        View loginFragment = findViewById(R.id.loginHeader);
        TextView headertext = (TextView) loginFragment.findViewById(R.id.headerTitle);
        headertext.setText("Report Settings");
                
        ZKDatabase.createDatabase(this);
        mDatabase = ZKDatabase.instance();
        mDatabase.loadData();
        
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// These lookups need the layout's loginHeader to contain these ids; a missing id gives
		// null and the setVisibility call throws.
		img_executing = (ImageView) loginFragment.findViewById(R.id.executing);
		img_executing.setVisibility(View.GONE);	
		
		txt_executing = (TextView) loginFragment.findViewById(R.id.executingText);
		txt_executing.setVisibility(View.GONE);
		
		
		Button btn_main_menu = (Button) loginFragment.findViewById(R.id.mainmenu);
		btn_main_menu.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
		        Intent intent = new Intent(getApplicationContext(), MainMenuList.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		        startActivity(intent);
		        overridePendingTransition(R.anim.push_left_in,
		                R.anim.push_left_out);
		        // Finishing after startActivity drops this screen, so Back from the menu does not
		        // return here.
		        finish();
			}
        });
        
        
        
      GridView gridview = (GridView) findViewById(R.id.gridView1);
      gridview.setAdapter(new MainMenuListAdapter(this, items));

      gridview.setOnItemClickListener(new OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view,
                  int position, long id) {

          }
      });
    }
    
}
