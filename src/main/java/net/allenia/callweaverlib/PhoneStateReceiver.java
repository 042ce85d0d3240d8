/*
 * Receives phone-state broadcasts and incoming SMS or WAP push broadcasts for CallWeaverService,
 * taking a partial wake lock held in a static service field. When a call rings, the service's
 * filterCall decides it. A rejected call mutes the ringer, sets the lost_calls flag, updates the
 * notification, runs the chosen reject method and may send an SMS reply. When the phone goes idle
 * the ringer mute may be restored, and an incoming message records its sender and schedules
 * MissedSmsChecker.
 */
package net.allenia.callweaverlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

class PhoneStateReceiver extends BroadcastReceiver {
	final CallWeaverService service;
	
	PhoneStateReceiver(CallWeaverService context) {
		service = context;
	}
	
	public void onReceive(Context context, Intent intent) {
		
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE); 
		CallWeaverService.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"CallWeaverServiceReceiver"); 
		CallWeaverService.wakeLock.acquire();
		
		String action = intent.getAction();
		if(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)){
			
			boolean expired = service.prefs.getBoolean(context.getString(StringResources.expired), false);			
			// An expired app only logs and releases the lock, so neither ringing nor idle handling
			// runs.
			if (expired) {
				service.store.writeLog("No call processing because expired app.");
				CallWeaverService.wakeLock.release();
			} else {		
			
				String state = intent.getStringExtra("state");
		    	
				if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					try {
						String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
						// A missing number extra becomes an empty string, so it still reaches the
						// log and filterCall.
						if (incomingNumber == null) incomingNumber="";
						service.store.writeLog("Call received: "+incomingNumber);
						Log.d(context.getString(net.allenia.callweaverlib.StringResources.app_name)," Call entering. Number: "+incomingNumber);
					
						boolean ok = service.filterCall(context, incomingNumber, false);
						
						if (!ok) {
													
							service.muteRinger(context, 30000);
							service.prefsEditor.putBoolean("lost_calls", true);
							service.prefsEditor.commit();
							service.store.updateNotification(true,true);							
							
							// reject_type is stored as a string, and a missing value gives method
							// 0. A non-numeric value throws into the catch below, which skips the
							// reject and SMS steps.
							int rejectMethod = Integer.parseInt(service.prefs.getString("reject_type", "0"));						
							
							boolean canMute = false;
							// A phone without the setting counts as linking notifications to the
							// ring volume (1), as CallWeaverController reads it.
							if (service.prefs.getBoolean("mute_noti", true) &&
								Settings.System.getInt(context.getContentResolver(),"notifications_use_ring_volume", 1) != 1 && CallWeaverService.callControlReady)
							{
								canMute = true;
							}
							
							if (canMute) {
								service.muteNotifications(context, 30000);	
							}
							
							service.handleRejectedCall(context, rejectMethod);
							
							if (service.prefs.getBoolean("send_sms", false)) {							
								String msg = service.store.getSelectedSmsText();							
								service.sendRejectSms(context, msg, incomingNumber);
							}
						}
		
						else {
							service.restoreRingerMute(context);
						}
					}
					catch (Exception e) {			
					}
				}
	
				if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {	
					service.store.writeLog("   Phone returned to idle.");
					
					try {					
						// onReceive blocks here for 2000 ms before deciding whether to restore,
						// with the wake lock still held.
						SystemClock.sleep(2000);
											
						boolean restoreMute = false;
						// && binds tighter than ||, so the mute is restored whenever mute_noti is
						// off, or, when it is on, if notification volume is separate and call
						// control is ready. For example, mute_noti false restores at once whatever
						// the setting.
						if (!service.prefs.getBoolean("mute_noti", true) ||
							Settings.System.getInt(context.getContentResolver(),"notifications_use_ring_volume", 1) != 1 && CallWeaverService.callControlReady) {
							restoreMute = true;
						}
						
						if (restoreMute)	{
							service.restoreRingerMute(context);
						}
		
					}
					catch (Exception e) {
					}
				} 	
				CallWeaverService.wakeLock.release(); 
			}
		}
		else {
			// remembers whether this broadcast was a plain SMS rather than a WAP push
			CallWeaverService.smsMuted = "android.provider.Telephony.SMS_RECEIVED".equals(action);
			if (CallWeaverService.smsMuted || "android.provider.Telephony.WAP_PUSH_RECEIVED".equals(action)) {				
			    Bundle bundle = intent.getExtras();
    	        CallWeaverService.lastSender = "";
    	        // Starting at zero lets any message with a positive timestamp become the sender;
    	        // on equal timestamps the earlier PDU is kept.
    	        Long lastTimeStamp = 00000000000000L;
    	        if (bundle != null && bundle.get("pdus") != null) {
    	            Object[] myPDUs = (Object[]) bundle.get("pdus");
    	            for (int i=0; i<myPDUs.length; i++) {
	            		SmsMessage message = SmsMessage.createFromPdu((byte[])myPDUs[i]);
	                	if (message.getTimestampMillis() > lastTimeStamp) {
	                		CallWeaverService.lastSender = message.getOriginatingAddress(); 
	                		lastTimeStamp = message.getTimestampMillis();
    	            	}
    	            }
    	        }
				CallWeaverService.appContext = context;
				final Handler handler = new Handler();
			    final Runnable r = new MissedSmsChecker(this);
			    // With no sender found the check runs after 500 ms, otherwise after 10 ms.
			    handler.postDelayed(r, CallWeaverService.lastSender.equals("") ? 500 : 10);
				setResultCode(android.app.Activity.RESULT_OK);
			}
		}
	}
}
