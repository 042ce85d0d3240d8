/*
 * Appends one timestamped line to CallWeaver.log in the app folder on its own thread; writeLog
 * creates and starts one LogWriter per message. The line is written only when the log_mode
 * preference is on or the message contains ERROR. It reads the controller's static prefs, so a
 * controller must have been constructed first.
 */
package net.allenia.callweaverlib;

import android.text.format.DateFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

class LogWriter extends Thread
{
	final CallWeaverController owner;
	private final String message;
	
	LogWriter(CallWeaverController controller,String s)
	{
		super();
		this.owner=controller;
		this.message=s;
	}

	@Override
	public void
	run()
	{
			try{
				boolean lm=CallWeaverController.prefs.getBoolean("log_mode", false);
				boolean par=message.contains("ERROR");

				if((!lm)&&(!par)){return;}
			  
				File fileToWrite = new File(owner.getAppFolder(), "CallWeaver.log");
				fileToWrite.createNewFile();
				
				//rotate the log into a backup file once it grows too large
				if (fileToWrite.length()>200000){
					File fileBck=new File(owner.getAppFolder(),"CallWeaverBack.log");
					if(fileBck.exists()){
						fileBck.delete();
					}
					fileToWrite.renameTo(fileBck);
					fileToWrite.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream (fileToWrite,true);
				OutputStreamWriter osw=new OutputStreamWriter(fos);
				// Adds milliseconds: a time ending in 7 ms gives ":007 ".
				String s1=":"+String.format("%03d ", System.currentTimeMillis()%1000);
				
				osw.write(DateFormat.format("dd-kk:mm:ss", System.currentTimeMillis())+s1+message+"\r\n");
				osw.flush();
				osw.close();
				}
			catch(Exception e)
				{
				}
	}
}
