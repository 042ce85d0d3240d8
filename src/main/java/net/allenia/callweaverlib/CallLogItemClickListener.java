package net.allenia.callweaverlib;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Returns the tapped entry to DisplayCallLog's caller, with the name in "STRING" and the number in
 * "STRING_SECOND", then closes the activity with RESULT_OK.
 */
class CallLogItemClickListener implements AdapterView.OnItemClickListener {
	final DisplayCallLog log;
	
	CallLogItemClickListener(DisplayCallLog parent)
	{
		super();
		this.log = parent;
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Indexes by row id; for an ArrayAdapter the id equals the position.
		intent.putExtra("STRING", (String)log.names.get((int)id));
		intent.putExtra("STRING_SECOND", (String)log.numbers.get((int)id));
		log.setResult(Activity.RESULT_OK, intent);
		log.finish();			
	}    

}
