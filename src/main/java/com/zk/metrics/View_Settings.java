/*
 * Builds the general settings screen, whose grid offers one entry, a NetCat test. Setup follows
 * the other settings screens: a header title, a main-menu button back to MainMenuList, a hidden
 * execution indicator and a loaded ZKDatabase for MainMenuListAdapter to read while drawing.
 * Tapping the entry opens NetCatActivity and closes this screen. The menu button is wired before
 * the indicator is hidden, the reverse of the sibling screens, which does not change the result.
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
import com.zk.metrics.netcat.NetCatActivity;

public class View_Settings extends ZKActivity {
	
	 ImageView img_executing;
	 TextView txt_executing;
	private ZKDatabase mDatabase;
	
    /**
     * Positions in this array must match the cases in the item-click switch below; an item added
     * without a case stays inert through the default branch.
     */
    String[] items = {"NetCat Test"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_settings);
        
         
        View loginFragment = findViewById(R.id.loginHeader);
        TextView headertext = (TextView) loginFragment.findViewById(R.id.headerTitle);
        headertext.setText("Settings");
                
        ZKDatabase.createDatabase(this);
        mDatabase = ZKDatabase.instance();
        mDatabase.loadData();
        
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
        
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
		        finish();
			}
        });
        
		img_executing = (ImageView) loginFragment.findViewById(R.id.executing);
		img_executing.setVisibility(View.GONE);	
		
		txt_executing = (TextView) loginFragment.findViewById(R.id.executingText);
		txt_executing.setVisibility(View.GONE);
		
        
      GridView gridview = (GridView) findViewById(R.id.gridView1);
      gridview.setAdapter(new MainMenuListAdapter(this, items));

      gridview.setOnItemClickListener(new OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view,
                  int position, long id) {
              
              // position indexes items, so case 0 is "NetCat Test"; any other index falls to
              // default and does nothing.
              switch (position) { 
              case 0:
            	// NetCat Test
              	Intent intentc = new Intent(View_Settings.this, NetCatActivity.class);
          		// The flag stops ZKActivity.onUserLeaveHint, which exits the process, from firing
          		// while this screen hands over to the NetCat screen.
          		intentc.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
          		startActivity(intentc);
          		overridePendingTransition(R.anim.push_left_in,
                          R.anim.push_left_out);
          		// Finishing here means Back from NetCatActivity does not reopen these settings.
          		finish();
                  break;
                  
              default:
                  break;
              } 
          }
      });
    }
    
    
    
}
