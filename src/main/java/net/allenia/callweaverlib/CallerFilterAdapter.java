/*
 * Builds list rows for the call filters in CallWeaver's static filters list, reading each row's
 * filter by its position. Positions 0 to 3 get fixed labels for all callers, contact callers,
 * non-contact callers and unidentified callers, and later positions show the filter's own name.
 * When filter 0 is allowed, every row after it is drawn disabled.
 */
package net.allenia.callweaverlib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class CallerFilterAdapter extends ArrayAdapter {
	final CallWeaver weaver;
	
	public CallerFilterAdapter(CallWeaver context, Context original) { 
		super(original,net.allenia.callweaverlib.LayoutIds.list_item); 
		weaver = context;
	}
	
	public View getView(int pos, View convertView, ViewGroup parent) {
		View row = convertView; 
		// A recycled row comes back with whatever it last showed, so every field below must be set
		// again for each position.
		if (row == null) row = weaver.getLayoutInflater().inflate(net.allenia.callweaverlib.LayoutIds.list_item, parent, false); 
		
		TextView label1 = (TextView)row.findViewById(net.allenia.callweaverlib.ViewIds.label1); 
		TextView label2 = (TextView)row.findViewById(net.allenia.callweaverlib.ViewIds.label2); 		
		ImageView icon = (ImageView)row.findViewById(net.allenia.callweaverlib.ViewIds.icon);
		
		ContactFilter o = CallWeaver.filters.get(pos);
		
		weaver.setCheckImage(icon, pos, o.isAllowed(), false);
		
		// Enabled state is reset because a recycled row may have been disabled when it last showed
		// a position above 0.
		label1.setEnabled(true);
		label2.setEnabled(true);
		icon.setEnabled(true);
		
		int s = CallWeaver.filters.size();
		// Rows above 0 read this static flag, which follows filter 0 whether or not row 0 is bound.
		CallWeaver.setupDone=CallWeaver.filters.get(0).isAllowed();
		
		if (pos == 0) {
			label1.setText(this.weaver.getString(net.allenia.callweaverlib.StringResources.all_callers)); 
			label2.setText(this.weaver.getString(net.allenia.callweaverlib.StringResources.all_callers_summary));
		}
		else {
			// For example, with filter 0 allowed setupDone is true, so rows 1 and up get disabled
			// labels and setCheckImage gets true as its last argument; with filter 0 blocked they
			// stay enabled.
			label1.setEnabled(CallWeaver.setupDone ? false : true);
			label2.setEnabled(CallWeaver.setupDone ? false : true);
			weaver.setCheckImage(icon, pos, o.isAllowed(), CallWeaver.setupDone);			
			
			if (pos == 1) {
				label1.setText(this.weaver.getString(net.allenia.callweaverlib.StringResources.contact_caller)); 
				label2.setText(this.weaver.getString(net.allenia.callweaverlib.StringResources.contact_caller_summary));
			} else {
				if (pos == 2) {
					label1.setText(this.weaver.getString(net.allenia.callweaverlib.StringResources.non_contact_caller)); 
					label2.setText(this.weaver.getString(net.allenia.callweaverlib.StringResources.non_contact_caller_summary));
				} else {
					if (pos == 3) {
						label1.setText(this.weaver.getString(net.allenia.callweaverlib.StringResources.unidentified_caller)); 
						label2.setText(this.weaver.getString(net.allenia.callweaverlib.StringResources.unidentified_caller_summary));
					} else {
						try {
							label1.setText(o.getName());
							label2.setText(this.weaver.getString(net.allenia.callweaverlib.StringResources.user_filter_summary));
						}
						catch (Exception e) {
							// If reading a user filter's name fails, the labels keep the recycled
							// row's text and only an error code is logged.
							weaver.filterDatabase.writeLog("ERROR 101");
						}
					}
				}
			}
		}
		return row;
	}
}
