/*
 * Opens the project web page in a viewer app when its settings entry is clicked, through an
 * ACTION_VIEW intent.
 */
package net.allenia.callweaverlib;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

class WebsiteClickListener implements Preference.OnPreferenceClickListener{
	final SettingsActivity activity;
	WebsiteClickListener(SettingsActivity activity){
		this.activity = activity;
	}
	public boolean onPreferenceClick(Preference preference) {
		
		Uri webpage = Uri.parse("http://homepage.example/p/callweaver.html");
	        Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
	        activity.startActivity(webIntent);
		// False leaves the preference's default click handling in place.
		return false;
	}

}
