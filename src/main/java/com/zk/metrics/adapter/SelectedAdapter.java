/*
 * Array adapter that draws each string in a selected_row layout and tracks one selected position,
 * where -1 means none.
 */
package com.zk.metrics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zk.metrics.R;

import java.util.List;

public class SelectedAdapter extends ArrayAdapter<String> {

	private int selectedPos = -1;	// init value for not-selected
	
	private List<String> list;
	
	public SelectedAdapter(Context context, int textViewResourceId,
	      List<String> objects) {
	    super(context, textViewResourceId, objects);
	    list = objects;
	}
	
	public void setSelectedPosition(int pos){
	      // Any int is stored unchecked; notifyDataSetChanged then makes the attached view redraw
	      // its rows.
	      selectedPos = pos;
	      // inform the view of this change
	      notifyDataSetChanged();
	  }

	public int getSelectedPosition(){
	      return selectedPos;
	  }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
	      LayoutInflater vi = 
	      (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      // Inflating with a null parent on every call gives a fresh row each time, and
	      // convertView is not reused.
	      View v = vi.inflate(R.layout.selected_row, null);
	      
	      ImageView logoView = (ImageView) v.findViewById(R.id.logo);
	     
	      String item  = list.get(position);
	    
          TextView label = (TextView)v.findViewById(R.id.txtExample);
          // The text comes from getItem, which reads the same list handed to the constructor.
          label.setText(getItem(position).toString());

	    return v;
	}

}
