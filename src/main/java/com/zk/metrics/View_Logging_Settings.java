/*
 * Builds the logging settings screen. It titles the shared header, hides the header's execution
 * indicator and shows five logging options in a grid through MainMenuListAdapter. The shared
 * ZKDatabase is created and loaded before the grid is built, because the adapter reads unlock and
 * pro flags from it while drawing each row. The header's main-menu button returns to MainMenuList,
 * while taps on grid items are received but start nothing.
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

public class View_Logging_Settings extends ZKActivity {
	
	 ImageView img_executing;
	 TextView txt_executing;
	private ZKDatabase mDatabase;
	
    /**
     * Each string becomes one grid cell in this order; MainMenuListAdapter dims cells by matching
     * their text, so renaming a label can change how it is drawn.
     */
    String[] items = {"Turn Logging On/Off", "Auto Upload", "On Demand Upload", "Add GPS to logging", "Export to CSV"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_logging_settings);
        
         
        View loginFragment = findViewById(R.id.loginHeader);
        TextView headertext = (TextView) loginFragment.findViewById(R.id.headerTitle);
        headertext.setText("Log Settings");
                
        // createDatabase is called before instance(), the same order every screen here uses to
        // reach the shared database object.
        ZKDatabase.createDatabase(this);
        mDatabase = ZKDatabase.instance();
        mDatabase.loadData();
        
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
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
		        // Without NO_USER_ACTION, leaving for the menu would fire
		        // ZKActivity.onUserLeaveHint, which finishes the screen and exits the whole
		        // process.
		        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		        startActivity(intent);
		        overridePendingTransition(R.anim.push_left_in,
		                R.anim.push_left_out);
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
