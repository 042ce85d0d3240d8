/*
 * Stores a registration flag in the host's shared preferences, keyed by the registered string,
 * from the license checker callbacks. b() always writes true, while both a() overloads write false
 * only when the package name does not contain "store". commit() writes synchronously.
 */
package net.allenia.callweaverlib;

import android.content.SharedPreferences;

class LicenseCallback implements com.android.vending.licensing.LicenseCheckerCallback
{

	final LicenseManager host;
	LicenseCallback(LicenseManager host)
	{
		this.host = host;
	}
	@Override
	public void a() {
		// Packages whose name contains "store" keep whatever flag is already stored.
		if (!host.appContext.getPackageName().contains("store"))
		{
			SharedPreferences.Editor editor = host.prefs.edit();
		    editor.putBoolean(host.appContext.getString(StringResources.registered),false);
		    editor.commit();
		}
	}

	@Override
	public void a(com.android.vending.licensing.m licenseResult) {
		if (!host.appContext.getPackageName().contains("store"))
		{
			SharedPreferences.Editor editor = host.prefs.edit();
		    editor.putBoolean(host.appContext.getString(StringResources.registered),false);
		    editor.commit();
		}
	}

	@Override
	public void b() {
		SharedPreferences.Editor editor = host.prefs.edit();
	    editor.putBoolean(host.appContext.getString(StringResources.registered),true);
	    editor.commit();
	}
}
