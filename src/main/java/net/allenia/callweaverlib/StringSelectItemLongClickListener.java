/*
 * A long press opens the tapped item for editing: it records lastIndex, shows its text in the
 * input field and relabels the button ok.
 */
package net.allenia.callweaverlib;

import android.view.View;
import android.widget.AdapterView;

class StringSelectItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final StringSelectPreference preference;
	StringSelectItemLongClickListener(StringSelectPreference preference){
		this.preference = preference;
	}
	public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
		preference.lastIndex = (int)id;

		preference.inputEdit.setVisibility(View.VISIBLE);
		preference.addButton.setText(StringResources.ok);
		preference.inputEdit.setText(preference.items.get(preference.lastIndex));
		
		// Returning true consumes the long press, so no item click fires after it.
		return true;
	}
}
