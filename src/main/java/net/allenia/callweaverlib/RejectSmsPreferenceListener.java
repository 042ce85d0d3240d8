package net.allenia.callweaverlib;

import android.content.SharedPreferences;

/**
 * On every preference change, whatever the key, re-reads "reject_sms" (default false) from the
 * service's prefs into the static CallWeaverService.rejectSms.
 */
class RejectSmsPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final CallWeaverService service;
	
	RejectSmsPreferenceListener(CallWeaverService parent)
	{
		super();
		this.service = parent;
	}
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    	CallWeaverService.rejectSms = service.prefs.getBoolean("reject_sms", false);
    }
}
