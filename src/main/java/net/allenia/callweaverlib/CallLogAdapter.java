/*
 * Builds each call log row from DisplayCallLog's parallel lists (types, names, numbers, dates,
 * filterNames), all read at the same position. The row count still comes from ArrayAdapter's own
 * item list, so that list must be as long as the parallel lists.
 */
package net.allenia.callweaverlib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class CallLogAdapter extends ArrayAdapter {
	final DisplayCallLog log;
	
	public CallLogAdapter(DisplayCallLog parent, Context context)
	{
		super(context, LayoutIds.list_item_white);
		this.log = parent;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A recycled row is reused when the list passes one; inflation happens only when
		// convertView is null.
		View row = convertView;
		if(row == null) 
			row = log.getLayoutInflater().inflate(LayoutIds.list_item_white, parent, false);

		TextView tt1 = (TextView) row.findViewById(ViewIds.label1);
		TextView tt2 = (TextView) row.findViewById(ViewIds.label2);
		TextView tt3 = (TextView) row.findViewById(ViewIds.label3);
		ImageView icon = (ImageView) row.findViewById(ViewIds.icon);
		
		// The type code picks the icon: 1 incoming, 2 outgoing, 3 missed, 4 the email icon and 5
		// the muted email drawable. Any other value falls back to incoming. Each entry must be an
		// Integer for the cast to succeed.
		switch ((Integer)log.types.get(position)) {
		case 1: icon.setImageResource(android.R.drawable.sym_call_incoming); break;
		case 2: icon.setImageResource(android.R.drawable.sym_call_outgoing); break;
		case 3: icon.setImageResource(android.R.drawable.sym_call_missed); break;
		case 4: icon.setImageResource(android.R.drawable.sym_action_email); break;
		case 5: icon.setImageResource(DrawableIds.sym_action_email_muted); break;
		default: icon.setImageResource(android.R.drawable.sym_call_incoming); break;
		}

		tt1.setEnabled(true);
		tt2.setEnabled(true);
		tt3.setEnabled(log.phwLog);
		icon.setEnabled(true);

		String name = (String) log.names.get(position);
		// With a name, the name goes on the first line and the number on the second. An empty name
		// moves the number to the first line. Entries must not be null, since equals is called on
		// each one.
		if (!name.equals(""))
		{
			String num = (String) log.numbers.get(position);
			tt1.setText(name);
			tt2.setText(num);
		}
		else
		{
			String num = (String) log.numbers.get(position);
			tt1.setText(num);
			// Clearing is needed because a recycled row may still hold an earlier row's name or
			// number.
			tt2.setText("");
		}
		
		if (!log.phwLog)
			tt3.setVisibility(View.GONE);
		else
		{
			String dat = (String) log.dates.get(position);
			String fn = (String) log.filterNames.get(position);
			// Joins the two entries with a colon, so dat "A" and fn "B" give "A: B".
			tt3.setText(dat + ": " + fn);
		}
		return row;
	}
}
