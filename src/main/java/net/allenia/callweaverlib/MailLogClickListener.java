/*
 * Lets the user mail the log file: it builds a text/csv send intent with a fixed recipient and
 * subject, attaches CallWeaver/CallWeaver.log from the external storage root, and shows an app
 * chooser.
 */
package net.allenia.callweaverlib;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;

import java.io.File;

class MailLogClickListener implements Preference.OnPreferenceClickListener{
	final SettingsActivity activity;
	MailLogClickListener(SettingsActivity activity){
		this.activity = activity;
	}
	public boolean onPreferenceClick(Preference preference) {


	    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	    sharingIntent.setType("text/csv");
	    sharingIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"developer@mail.example"});
	    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "CallWeaver logs");
	    // The path is built from the external storage directory, and the file's existence is not
	    // checked before it is attached.
	    sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CallWeaver/CallWeaver.log")));
	    activity.startActivity(Intent.createChooser(sharingIntent, "eMail:"));
	    // Returning false leaves the preference's default click handling in place.
	    return false;
	}

}
