/*
 * Handles the list dialog's add/ok button, which has three states. After a long press (lastIndex
 * is not -1), it saves the edited text over that item. Otherwise it toggles: with the add label
 * shown, it opens the input field and relabels the button ok; with ok shown, it appends the typed
 * text as a new item.
 */
package net.allenia.callweaverlib;

import android.view.View;

class StringSelectAddClickListener implements View.OnClickListener {

	final StringSelectPreference preference;
	StringSelectAddClickListener(StringSelectPreference preference){
		this.preference = preference;
	}
	public void onClick(View v) {
		// Example: items ["a","b"], a long press on row 1 sets lastIndex to 1, the user types "c",
		// and this click leaves ["a","c"] and lastIndex -1.
		if (preference.lastIndex != -1)
		{
			// Store the edited text of the selected item
			preference.inputEdit.setVisibility(View.GONE);
			preference.items.set(preference.lastIndex, preference.inputEdit.getText().toString());
			preference.lastIndex = -1;
			preference.addButton.setText(StringResources.add);
			preference.adapter.clear();
			// The adapter is refilled with one placeholder per item, so the row count matches the
			// item list and the rows redraw.
			for (int item = 0; item < preference.items.size(); item++)
			{
				preference.adapter.add("");
			}
			
		} else 
		{
			// The mode is read from the button's current text, compared with the localized add
			// string.
			if(preference.addButton.getText().equals(preference.getContext().getString(StringResources.add)))
			{
				preference.inputEdit.setVisibility(View.VISIBLE);
				preference.addButton.setText(StringResources.ok);
			} else
			{
				preference.inputEdit.setVisibility(View.GONE);
				preference.addButton.setText(StringResources.add);
				
				//insert the value
				preference.items.add(preference.inputEdit.getText().toString());
				preference.adapter.clear();
				for (int item = 0; item < preference.items.size(); item++)
				{
					preference.adapter.add("");
				}
			}
			
		}
		

	}
}
