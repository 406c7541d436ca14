/*
 * Renders menu cells from a string array. It picks a row layout by position and dims some entries
 * based on their text and on flags in the shared ZKDatabase. The database is reloaded on each
 * getView call, so the dimming follows the latest stored unlock and pro values whenever a row is
 * redrawn.
 */
package com.zk.metrics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zk.metrics.R;
import com.zk.metrics.database.ZKDatabase;

public class MainMenuListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;

	public MainMenuListAdapter(Context context, String[] values) {
		super(context, R.layout.list_item, values);
		this.context = context;
		this.values = values;	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ZKDatabase mDatabase  = ZKDatabase.instance();
		mDatabase.loadData();
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View rowView = null;

		// Traced for five values: positions 0 to 3 get the layout with a line, and position 4, the
		// last, gets the one without. With a single value, position 0 still takes the line layout
		// because the first test wins.
		if (position == 0) {
			rowView = inflater.inflate(R.layout.list_item_line_no_box, parent, false);
		} else if ((position + 1) < values.length) {
			rowView = inflater.inflate(R.layout.list_item_line_no_box, parent, false);
		} else if (position <=   values.length) {
			rowView = inflater.inflate(R.layout.list_item_no_box, parent, false);
		}

		TextView textView = (TextView) rowView.findViewById(R.id.label);
		textView.setText(values[position]);
	
		if(values[position].contains("No Data")) {
		
        	 // A zero-length animation from 0.4 to 0.4 alpha with fill-after leaves the row drawn
        	 // at 40% opacity, the dimmed look every case below reuses.
        	 AlphaAnimation alpha = new AlphaAnimation(0.4F, 0.4F);
             alpha.setDuration(0); // Make animation instant
             alpha.setFillAfter(true);
             rowView.startAnimation(alpha);
             
		} 
		
		if (values[position].contains("Testing Script(s)")  &&  (!mDatabase.get_IsUnlocked().equalsIgnoreCase("true") ) ) {
			
        	 AlphaAnimation alpha = new AlphaAnimation(0.4F, 0.4F);
             alpha.setDuration(0); // Make animation instant
             alpha.setFillAfter(true);
             rowView.startAnimation(alpha);	
			
		} 
		
		if (values[position].contains("Upgrade To Pro")  &&  (mDatabase.get_IsProActive().equalsIgnoreCase("true") ) ) {
			
        	 AlphaAnimation alpha = new AlphaAnimation(0.4F, 0.4F);
             alpha.setDuration(0); // Make animation instant
             alpha.setFillAfter(true);
             rowView.startAnimation(alpha);	
			
		} 
		
		if (values[position].contains("Create/View Script(s)")) {
			
			// This entry dims only when the flag is exactly "false", ignoring case, while the
			// Testing entry above dims for any value other than "true".
			if(mDatabase.get_IsUnlocked().equalsIgnoreCase("false")) {
				
	        	 AlphaAnimation alpha = new AlphaAnimation(0.4F, 0.4F);
	             alpha.setDuration(0); // Make animation instant
	             alpha.setFillAfter(true);
	             rowView.startAnimation(alpha);	
			}	
			
		} 
		
		return rowView;
	}
}
