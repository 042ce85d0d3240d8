/*
 * Draws each row of a StringSelectPreference list as a text label with a radio icon. The adapter's
 * own entries are only placeholders: the texts come from preference.items and the checked row from
 * preference.selectedIndex.
 */
package net.allenia.callweaverlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class StringSelectAdapter extends ArrayAdapter {
	
	final StringSelectPreference preference;
	
	public StringSelectAdapter(StringSelectPreference preference, Context context) {
		// No items are passed in; the listeners add one empty string per item, so only the row
		// count comes from the adapter.
		super(context, LayoutIds.data_item);
		this.preference = preference;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row view is reused, and a new row is inflated only when none is given.
		if (view == null)
		{
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(LayoutIds.data_item, parent, false);
		}
		TextView label = (TextView) view.findViewById(ViewIds.data_text);
		ImageView icon = (ImageView) view.findViewById(ViewIds.data_icon);
		label.setText(preference.items.get(position));
		// Only the row at selectedIndex shows the "on" radio icon.
		if (preference.selectedIndex == position )
		{
			icon.setImageResource(DrawableIds.btn_radio_on);
		} else
		{
			icon.setImageResource(DrawableIds.btn_radio_off);
		}
		
		return view;
	}
}
