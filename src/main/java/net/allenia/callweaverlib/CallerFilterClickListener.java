/*
 * Toggles a tapped filter's allowed state, redraws the list and saves the filter. Tapping filter 0
 * also refreshes the notification and starts CallWeaverService when that filter is blocked or
 * stops it when allowed.
 */
package net.allenia.callweaverlib;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class CallerFilterClickListener implements AdapterView.OnItemClickListener {
	final CallWeaver weaver;
	
	CallerFilterClickListener(CallWeaver context) {
		weaver = context;		
	}
	
	@Override
	public void onItemClick(AdapterView list, View v, int pos, long id) {
		// The item id, not the position, picks the filter.
		CallWeaver.filters.get((int) id).setAllowed(CallWeaver.filters.get((int) id).isAllowed() ? false : true);
		weaver.refreshList();
		weaver.filterDatabase.saveCallFilter(CallWeaver.filters.get((int) id));
		if (id == 0) {
			weaver.filterDatabase.updateNotification(
					CallWeaver.filters.get(0).isAllowed() ? false : true,
					weaver.prefs.getBoolean("lost_calls", false));
			Intent serviceIntent = new Intent(weaver, CallWeaverService.class);		
			if (CallWeaver.filters.get(0).isAllowed()) weaver.stopService(serviceIntent);
			else weaver.startService(serviceIntent);			
		}
	}
}
