package net.allenia.callweaverlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Started by AnswerCallThread for reject method 2 (answer and cancel). Without a layout, it
 * answers the ringing call and hangs it up again by sending the headset-hook button twice.
 */
public class AnswerCall extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		// The first press answers the call and the second one hangs it up.
		pressHeadsetHook();
		pressHeadsetHook();
		finish();
	}

	private void pressHeadsetHook() {
		Intent down = new Intent(Intent.ACTION_MEDIA_BUTTON);
		down.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		sendOrderedBroadcast(down, "android.permission.CALL_PRIVILEGED");
		Intent up = new Intent(Intent.ACTION_MEDIA_BUTTON);
		up.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
		sendOrderedBroadcast(up, "android.permission.CALL_PRIVILEGED");
	}
}
