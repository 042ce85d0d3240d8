package net.allenia.callweaverlib;

import android.content.Context;

/**
 * A task that calls restoreNotificationMute on the service with the Context stored at
 * construction.
 */
class ServiceStopRunnable implements Runnable {
	private final Context context;
	final CallWeaverService service;
	
	ServiceStopRunnable(CallWeaverService parent, Context c) {
		this.service = parent;
		this.context = c;
	}
	@Override
	public void run() {
		service.restoreNotificationMute(context);
	}
}
