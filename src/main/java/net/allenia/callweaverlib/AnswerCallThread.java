/*
 * Opens the AnswerCall activity from its own thread using the given Context. Any exception from
 * starting it is written to the service's store log rather than thrown.
 */
package net.allenia.callweaverlib;

import android.content.Context;
import android.content.Intent;

class AnswerCallThread extends Thread {
	private final Context context;
	final CallWeaverService service;
	
	AnswerCallThread(CallWeaverService parent, Context c) {
		super();
		this.service = parent;
		this.context = c;
	}
	@Override
	public void run() {
		try {
			Intent startAnswer = new Intent(context, AnswerCall.class);
			// A Context that is not an Activity can only start an activity with
			// FLAG_ACTIVITY_NEW_TASK set.
			startAnswer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(startAnswer);
		} catch (Exception e) { service.store.writeLog("ERROR 102:" + e.getMessage()); }
	}
}
