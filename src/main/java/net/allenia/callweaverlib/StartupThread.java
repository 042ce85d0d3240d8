/*
 * Waits 500 ms on its own thread, then opens WellcomeActivity as a new task, logging any failure
 * with an error code and its message.
 */
package net.allenia.callweaverlib;

import android.content.Intent;
import android.os.SystemClock;

class StartupThread extends Thread {
	final CallWeaver weaver;
	
	StartupThread(CallWeaver context) {
		weaver = context;
	}

	public void run() {	
		try {
			SystemClock.sleep(500);
			Intent intent = new Intent(weaver, WellcomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			weaver.startActivity(intent);			
		} catch (Exception ex){
			weaver.filterDatabase.writeLog("ERROR 102:"+ex.getMessage());
		}
	}
}
