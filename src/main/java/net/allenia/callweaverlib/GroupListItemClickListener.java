package net.allenia.callweaverlib;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Hands the tapped group back to DisplayGroupList's caller, with the title in "STRING" and the
 * group id in "STRING_SECOND", then finishes that activity with RESULT_OK.
 */
class GroupListItemClickListener implements AdapterView.OnItemClickListener {
	final DisplayGroupList list;
	
	GroupListItemClickListener(DisplayGroupList parent)
	{
		super();
		this.list = parent;
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The row id serves as the index; ArrayAdapter's ids equal positions.
		intent.putExtra("STRING", (String)list.titles.get((int)id));
		intent.putExtra("STRING_SECOND", (String)list.groupIds.get((int)id));
		list.setResult(Activity.RESULT_OK, intent);
		list.finish();			
	}    
}
