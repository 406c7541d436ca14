/*
 * Draws a list of text rows from a fixed string array. Each row gets a blue marker image and a
 * progress bar reset to 0 of 100. The constructor loads the shared ZKDatabase but keeps no
 * reference to it.
 */
package com.zk.metrics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zk.metrics.R;
import com.zk.metrics.database.ZKDatabase;

public class ExecutingListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	int color = 0;

	public ExecutingListAdapter(Context context, String[] values) {
		super(context, R.layout.list_item, values);
		this.context = context;
		this.values = values;
		
		ZKDatabase mDatabase = ZKDatabase.instance();
		mDatabase.loadData();
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call and convertView is never used, so each redraw builds
		// fresh views.
		View rowView = inflater.inflate(R.layout.list_item_child, parent, false);

		TextView textView = (TextView) rowView.findViewById(R.id.list_item_text_child);
		
		textView.setText(values[position]);
		
		ProgressBar pb = (ProgressBar)rowView.findViewById(R.id.progressbar);
		TextView speed = (TextView)rowView.findViewById(R.id.speed);
		TextView progress = (TextView)rowView.findViewById(R.id.progress);
		ImageView img = (ImageView)rowView.findViewById(R.id.color);
		
		img.setImageResource(R.drawable.blue);
		// Hide the separator line on the last row
		if (position == (values.length - 1)) {
			
			// For example, with three values only the row at position 2 loses its separator.
			View line = rowView.findViewById(R.id.line);
			line.setVisibility(View.GONE);
		}
			

		// Every row drawn starts with its progress at zero out of a maximum of 100.
		pb.setProgress(0);
		pb.setMax(100);
		
		
		return rowView;
	}
}
