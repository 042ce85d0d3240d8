/*
 * Marks the tapped item as selected, redraws the radio icons, and reports the new index to the
 * preference's change listener.
 */
package net.allenia.callweaverlib;

import android.view.View;
import android.widget.AdapterView;

class StringSelectItemClickListener implements AdapterView.OnItemClickListener {

	final StringSelectPreference preference;
	StringSelectItemClickListener(StringSelectPreference preference){
		this.preference = preference;
	}
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		
		// ArrayAdapter's item id equals the row position, so id can be used as the index.
		preference.selectedIndex = (int)id; 
		preference.adapter.clear();
		for (int item = 0; item < preference.items.size(); item++)
		{
			preference.adapter.add("");
		}
		preference.savedIndex = preference.selectedIndex;
		// The dialog closes only when the change listener accepts the new index.
		if (preference.callChangeListener(preference.selectedIndex))
        {
			preference.getDialog().dismiss();
        }
	}
}
