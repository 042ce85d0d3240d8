/*
 * Checks the registration key typed on the register screen and shows the result.
 */
package net.allenia.callweaverlib;

import android.view.View;
import android.widget.EditText;

/**
 * Listen to key verification button.
 *
 */
class RegisterKeyClickListener implements View.OnClickListener{
	final RegisterActivity activity;
	RegisterKeyClickListener(RegisterActivity activity){
		this.activity = activity;
	}
	public void onClick(View v)
	{
	
		String data = ((EditText) activity.findViewById(ViewIds.register_key)).getText().toString();
		boolean error = true;
		// Only a 5-character input is stored and checked; any other length, such as "1234", goes
		// straight to showRegisterResult(false).
		if(data.length()==5)
		{
			activity.trialManager.storeKey(activity.getApplicationContext(),Integer.parseInt(data));
			error = activity.trialManager.isRegistered(activity.getApplicationContext(), 0);
		}
		if (!error)
		{
			activity.showRegisterResult(true);
		}
		else
		{
			activity.showRegisterResult(false);
		}
	}
}
