/*
 * Acts as an uncaught exception handler. It appends the exception, its stack trace and its direct
 * cause's trace to CallWeaver/CallWeaver.log on external storage, then passes the exception to the
 * handler that was default when it was built. writeLog can also be called on its own to append any
 * text.
 */
package net.allenia.callweaverlib;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

	public CrashReporter(Context c) {
		// The default is captured here, so this reporter must be installed as default only after
		// construction, or it would hand exceptions back to itself.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public void writeLog(String s) {

		try {
			String myFilesDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			new File(myFilesDir, "CallWeaver").mkdirs();

			myFilesDir += "/" + "CallWeaver";

			String myPhonesFile = "CallWeaver.log";
			File written = new File(myFilesDir, myPhonesFile);
			written.createNewFile();
			// The true flag opens in append mode, so each write adds to earlier entries; any
			// failure is dropped silently.
			FileOutputStream fout = new FileOutputStream(written, true);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fout);
			myOutWriter.write(s);
			myOutWriter.flush();
			myOutWriter.close();
		} catch (Exception ex) {
		}
	}

	private Thread.UncaughtExceptionHandler defaultHandler;

	public void uncaughtException(Thread t, Throwable e) {
		String myStackTrace = "";

		StackTraceElement[] stElements = e.getStackTrace();
		myStackTrace += e.toString() + "\n\n";
		myStackTrace += "--------- Stack trace ---------\n\n";
		for (int i = 0; i < stElements.length; i++) {
			myStackTrace += "    " + stElements[i].toString() + "\n";
		}
		myStackTrace += "-------------------------------\n\n";

		myStackTrace += "--------- Cause ---------\n\n";
		Throwable cause = e.getCause();
		if (cause != null) {
			myStackTrace += cause.toString() + "\n\n";
			stElements = cause.getStackTrace();
			for (int i = 0; i < stElements.length; i++) {
				myStackTrace += "    " + stElements[i].toString() + "\n";
			}
		}
		myStackTrace += "-------------------------------\n\n";

		writeLog(myStackTrace);
		defaultHandler.uncaughtException(t, e);
	}
}
