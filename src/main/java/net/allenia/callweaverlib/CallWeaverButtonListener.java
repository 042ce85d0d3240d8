/*
 * Handles clicks on three CallWeaver buttons, told apart by view id. Add opens EditTextPopup to
 * ask for a filter name, help opens a web page in a viewer, and the call-log button clears the
 * lost-calls flag, refreshes the notification and opens DisplayCallLog. A view whose id matches
 * none of the three is ignored.
 */
package net.allenia.callweaverlib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

class CallWeaverButtonListener implements View.OnClickListener {
	final CallWeaver weaver;
	
	CallWeaverButtonListener(CallWeaver context) {
		weaver = context;
	}

	public void onClick(View v) {
		
		if (v.getId() == net.allenia.callweaverlib.ViewIds.btn_add_set) {
			Intent intent = new Intent(weaver, EditTextPopup.class);
			intent.putExtra("TITTLE", weaver.getString(net.allenia.callweaverlib.StringResources.filter_name));
			intent.putExtra("STRING", weaver.getString(net.allenia.callweaverlib.StringResources.user_filter_summary));
			weaver.startActivityForResult(intent,1);
		}
		
		else if (v.getId() == net.allenia.callweaverlib.ViewIds.btn_help_set) {
			Uri uri = Uri.parse("http://help.example/p/callweaver.html");
			weaver.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		
		else if (v.getId() == net.allenia.callweaverlib.ViewIds.btn_call_log) {
			SharedPreferences.Editor editor = weaver.prefs.edit();
			// lost_calls is cleared before the log opens. The notification is then refreshed
			// with its second flag off.
			editor.putBoolean("lost_calls", false);
			editor.commit();			
			// The first flag is the inverse of filter 0's allowed state, so it is true while the
			// all-callers filter is off.
			weaver.filterDatabase.updateNotification(CallWeaver.filters.get(0).isAllowed() ? false : true, false);
			Intent intent = new Intent(weaver, DisplayCallLog.class);
			intent.putExtra("net.allenia.callweaverlib.PHW_LOG", true);
			weaver.startActivity(intent);
		}
	}
}
