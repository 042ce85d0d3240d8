package net.allenia.callweaverlib;

import android.content.Context;

/**
 * A task that calls restoreRingerMute on the service with the Context stored at construction.
 */
class ServiceStartRunnable implements Runnable {
	private final Context context;
	final CallWeaverService service;
	
	ServiceStartRunnable(CallWeaverService parent, Context c) 
	{
		this.service = parent;
		this.context = c;
	}
	@Override
	public void run() {
		service.restoreRingerMute(context);
	}
}
