/*
 * Fills each group list row with the title at the same position in DisplayGroupList's titles list,
 * reusing recycled rows. The layout's second label is hidden, so each row shows only the title.
 * The row count comes from ArrayAdapter's own item list, which must match titles in length.
 */
package net.allenia.callweaverlib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class GroupListAdapter extends ArrayAdapter {
	final DisplayGroupList list;
	
	public GroupListAdapter(DisplayGroupList parent, Context context)
	{
		super(context, LayoutIds.list_item_white);
		this.list = parent;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;
		if(row == null) 
			row = list.getLayoutInflater().inflate(LayoutIds.list_item_white, parent, false);

		TextView tt1 = (TextView) row.findViewById(ViewIds.label1);
		TextView tt2 = (TextView) row.findViewById(ViewIds.label2);

		tt1.setEnabled(true);
		tt2.setEnabled(true);
		tt2.setVisibility(View.GONE);

		String title = (String) list.titles.get(position);
		tt1.setText(title);
		
		return row;
	}
}
