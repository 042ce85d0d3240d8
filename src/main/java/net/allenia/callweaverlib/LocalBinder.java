package net.allenia.callweaverlib;

import android.os.Binder;

/**
 * Used to provide a reference to the main CallWeaverService from its connected activities.
 */
public class LocalBinder extends Binder {
    
	final CallWeaverService service;
	
	public LocalBinder(CallWeaverService parent)
	{
		super();
		this.service = parent;
	}
}
