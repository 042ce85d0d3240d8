/*
 * Runs for PhoneStateReceiver and reads static CallWeaverService state. smsMuted picks the SMS or
 * MMS inbox, a non-empty lastSender replaces the query, and appContext supplies the resolver. The
 * sender found is passed to filterCall, and the run ends by releasing the shared wakeLock. That
 * lock must therefore be held before the run starts.
 */
package net.allenia.callweaverlib;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

// Finds the sender of the newest unread SMS or MMS and, unless the service filters it,
// records a lost call and mutes for a while.
class MissedSmsChecker implements Runnable {
	final PhoneStateReceiver owner;
	
	MissedSmsChecker(PhoneStateReceiver parent)
	{
		super();
		this.owner = parent;
	}
	
	@Override
	public void run() {
		Uri smsuri;
		String[] selector = new String[] {"read", "address", "date"};

		if (CallWeaverService.smsMuted)
			smsuri = Uri.parse("content://sms/inbox");
		else
		{
			smsuri = Uri.parse("content://mms/inbox");
			// MMS rows give their "_id" in place of the address, which is then resolved through
			// the service's getMmsAddress.
			selector[1] = "_id";
		}
		
		
        ContentResolver cr = CallWeaverService.appContext.getContentResolver();
        Cursor c = null;
        int i;
        String addr;
        int id;

        addr = "";
        if (!CallWeaverService.lastSender.equals(""))
        	addr = CallWeaverService.lastSender;
        else
        {
	        i = 0;
	        // Polls up to 10 times for the newest unread row. The 10 ms sleep happens only when
	        // the query returns null; an empty cursor retries at once. For example, three null
	        // results followed by one row cost about 30 ms.
	        do {            
	        	if (c != null) c.close();
	        	c = cr.query(smsuri, selector, "read = " + 0, null, "date DESC");
	        	if (c != null) {
	        		try { 
	        			c.moveToFirst();
	        			if (CallWeaverService.smsMuted)
	        				addr = c.getString(c.getColumnIndexOrThrow("address"));
	        			else
	        			{
	        				id = c.getInt(c.getColumnIndexOrThrow("_id"));
	        				addr = owner.service.getMmsAddress(id);
	        			}
	        		}
	        		catch (Exception e) { }
	        	} else SystemClock.sleep(10L);
	        	i++;
	        } while ((c == null || c.getCount() == 0) && i < 10);
	        if (c != null)
	        	c.close();
        }
        owner.service.store.writeLog(" Received SMS/MMS from " + addr + " OR " + CallWeaverService.lastSender);
        Log.d("CallWeaver", " Received SMS/MMS from " + addr + " OR " + CallWeaverService.lastSender);
        
        // An empty sender records and mutes nothing, but the wake lock below is still released.
        if (!addr.equals(""))
        {
        	if (!owner.service.filterCall(CallWeaverService.appContext, addr, true))
        	{
				owner.service.prefsEditor.putBoolean("lost_calls", true);
				owner.service.prefsEditor.commit();
				owner.service.store.updateNotification(true, true);
				try {
					// When notification volume is set apart from ring volume (the setting is not
					// 1; it defaults to 1) and call control is ready, only notifications are muted
					// for 15000 ms. Otherwise the ringer is muted. Exceptions are swallowed so the
					// release is still reached.
					if (Settings.System.getInt(CallWeaverService.appContext.getContentResolver(), "notifications_use_ring_volume", 1) != 1 && CallWeaverService.callControlReady)
						owner.service.muteNotifications(CallWeaverService.appContext, 15000);
					else
						owner.service.muteRinger(CallWeaverService.appContext, 15000);
				} catch (Exception e) { }
        	}
        }

		CallWeaverService.wakeLock.release();
        
	}

}
