/*
 * Decides whether an incoming number belongs to one call list, according to the list's mode.
 * matches dispatches on the mode. Mode 1 looks the number up in the phone's contacts. Mode 2
 * reports the opposite of the last lookup, and mode 3 catches an empty number. Mode 5 checks the
 * list's number, contact and group rules. The lookup result and the matched contact id are static,
 * so they are shared by every instance. A mode-1 filter must therefore run matches on a number
 * before mode-2 filters, or rule types 1 and 2 of mode-5 filters, can see its result.
 */
package net.allenia.callweaverlib;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactFilter {
    /**
     * Static, so each new filter replaces the context that every instance uses for queries.
     */
    private static Context context;
    /**
     * Set by lookupContact and cleared only by reset; read by mode 2 and by rule types 1 and 2.
     */
    private static boolean hasContactMatch = false;
    private static boolean hasMultipleMatches = false;
    /**
     * Contact id from the first PhoneLookup row of the last successful lookup.
     */
    private static String contactId = "";  

    private int listId = -1;
    /**
     * setMode accepts -1 through 5.
     */
    private int mode = -1;
    private String name = "";
    /**
     * Stays true for any mode the constructor's switch has no case for, such as 4.
     */
    private boolean allowed = true;    
    private boolean active = true;
    
    public String getName() {
    	return name;
    }
    
    /**
     * Only the mode-1 branch of matches calls this, just before a new lookup.
     */
    private void reset() {
    	contactId = "";
    	hasContactMatch = false;
    	hasMultipleMatches = false;
    }
    
    public void setMode(int mode) {
    	try {
    		// Accepts -1 through 5; for example, 6 throws an Exception with the message CW301.
    		if (mode < -1 || mode >= 6) {
    			throw new Exception("CW301");
    		} else {
    			this.mode = mode;
    		}        
    	} catch (Exception e) {
    		// The checked Exception leaves the method even though no throws clause declares it.
    		throw sneakyThrow(e);
        }
    }
    
    public void setName(String name) {
    	this.name = name;
    }
    
    public void setAllowed(boolean allowed) {
    	this.allowed = allowed;
    }
    
    public int getListId() {
    	return listId;
    }
    
    public void setListId(int listId) {
    	try {
    		// Zero and negative ids are rejected with CW302.
    		if (listId <= 0) {
    			throw new Exception("CW302");
    		} else {
    			this.listId = listId;
    		}       
    	} catch (Exception e) {
    		throw sneakyThrow(e);
        }
    }
    
    public void setActive(boolean active) {
    	this.active = active;
    }
    
    /**
     * Neither listId nor mode is range-checked here, unlike in their setters.
     */
    public ContactFilter(Context ctx,int listId, String name, int mode) {
        context = ctx;
    	this.listId = listId;
    	this.mode = mode;
    	this.active = true;
    	this.name = name;
    	
    	// Modes 0 and 3 make the list a block list; modes 1, 2 and 5 make it an allow list.
    	switch (mode) {
      	case 0:
      		this.allowed = false;	
        	break;
        case 1:
      		this.allowed = true;	
        	break;
        case 2:
      		this.allowed = true;	
        	break;
        case 3:
      		this.allowed = false;	
        	break;
        case 5:
      		this.allowed = true;	
        	break;
    	}       
    }
    
    /**
     * Returns true at the first rule of this list that matches. Type 0 matches number patterns,
     * type 1 a contact id and type 2 a contact group, all taken from the rule label.
     */
    private boolean matchesRules(String number) {
    	String ruleLabel;
    	CallWeaverController controller = new CallWeaverController(context);    	
    	// Rules are reloaded from the controller on every call.
    	ArrayList<FilterRule> rules = controller.loadNumberRules();
    	Iterator<FilterRule> rulesIterator = rules.iterator();
    	FilterRule rule;
    	ContentResolver cr;	    	
    	
    	while (rulesIterator.hasNext()) {
    		rule = rulesIterator.next();
    		
    		// Rules that belong to other lists are skipped.
    		if (rule.getGroupId() == this.listId) {
    			ruleLabel = rule.getLabel();
				switch (rule.getType()) {
				// Example: the label 0800* matches 08001234, because the number starts with 0800.
				// A label without a star is compared as a phone number.
				case 0:
					// A '*' in the rule matches every number that starts with the text before it
					if (ruleLabel.contains("*")) {
						if (number.startsWith(ruleLabel.substring(0, ruleLabel.indexOf("*")))) {
							return true;
						}
					} else if (PhoneNumberUtils.compare(number, ruleLabel)) {
						return true;
					}
					break;
				// An empty number never matches a contact rule, and neither does a number for
				// which the last lookup found no contact.
				case 1:
			        if (!number.equals("")) {
			        	if (hasContactMatch) {			        							        		
			        		
			        		// With a single matched contact, equal ids are enough and no query is
			        		// needed.
			        		if (!hasMultipleMatches && contactId.equals(ruleLabel)) {
			        			return true;
			        		}

				        	// Otherwise every phone number stored for the rule's contact is
				        	// compared with the incoming number.
				        	String condition = Data.CONTACT_ID + "=" + ruleLabel + " AND " 
				        	+ Data.MIMETYPE
				        	+ "='" + Phone.CONTENT_ITEM_TYPE + "'";
					    	String[] columns = new String[1];
					        columns[0] = Data.DATA1;
										        
					       	cr = context.getContentResolver();
				        	Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, columns, condition, null, null);
				        	boolean match = false;
				        	
				        	String phoneNumber = "";		        	
							if (cursor.getCount() > 0) {							
								int index;
								index = cursor.getColumnIndex(Data.DATA1);

								// The getCount check above guarantees that moveToFirst lands on a
								// row.
								cursor.moveToFirst();
								do {
									phoneNumber = cursor.getString(index);
									if (PhoneNumberUtils.compare(number,phoneNumber)) {
										match = true;
									}
								} while(cursor.moveToNext());
							}
							cursor.close();
							if (match) return true;				        									
			        	}
			        }
			        break;
				// Type 2 treats the label as a group row id, which GroupMembership rows hold in
				// DATA1.
				case 2:
			        if (!number.equals("")) {
			        	if (hasContactMatch) {			        							        		

				        	String condition;
					        cr = context.getContentResolver();	
				        	Cursor cursor;

				        	// Several contacts share this number, so the stored contactId alone
				        	// cannot decide, and every member's numbers are compared instead.
				        	if (hasMultipleMatches) {
				        		// Check every phone number of every contact in the group
					 	       	condition = Data.DATA1 + "=" + ruleLabel + " AND " 
					        	+ Data.MIMETYPE
					        	+ "='" + GroupMembership.CONTENT_ITEM_TYPE + "'";

					        	String[] projection2  = { Data.CONTACT_ID };
					    		cursor = cr.query(ContactsContract.Data.CONTENT_URI, projection2, condition, null, null);
						    	
					    		String[] columns2 = new String[1];
						        columns2[0] = Data.DATA1;
					    		if (cursor.getCount() > 0) {
					    			int index2 = cursor.getColumnIndex(GroupMembership.CONTACT_ID);
									Cursor cursor2;
									cursor.moveToFirst();
									do {
							        	condition = Data.CONTACT_ID + " = " + cursor.getString(index2) + " AND " 
							        	+ Data.MIMETYPE
							        	+ " ='" + Phone.CONTENT_ITEM_TYPE + "'";
								       	cursor2 = cr.query(ContactsContract.Data.CONTENT_URI, columns2, condition, null, null);
							        	
										if (cursor2.getCount() > 0) {							
											int index = cursor2.getColumnIndex(Data.DATA1);
											// A fresh cursor sits before its first row, so
											// moveToNext also visits that first row.
											while (cursor2.moveToNext()) {
												if (PhoneNumberUtils.compare(number,cursor2.getString(index))) {
													// Both cursors are closed before the early return,
													// because the loop's own close calls are skipped.
													cursor.close();
													cursor2.close();
													return true;
												}
											}
										}
										cursor2.close();
					    			} while (cursor.moveToNext());
					    		}
					    		cursor.close();
				        	} else {
				        		// Just lookup the group and the contact id		    		
					        	condition = Data.DATA1 + "=" + ruleLabel + " AND " 
					        	+ Data.CONTACT_ID + "=" + contactId + " AND " 
					        	+ Data.MIMETYPE
					        	+ "='" + GroupMembership.CONTENT_ITEM_TYPE + "'";

					        	String[] projection2  = { Data.CONTACT_ID };
					    		// A non-empty result means the looked-up contact belongs to the
					    		// group.
					    		cursor = cr.query(ContactsContract.Data.CONTENT_URI, projection2, condition, null, null);
						    	
					    		if (cursor.getCount() > 0) {
						    		cursor.close();
					    			return true;
					    		}
					    		cursor.close();       	    		
				        	}
				        }
			        }
			        break;					
				}
    		}	    		
    	}
    	// Also returned when the list has no rules.
    	return false;
    }

    
    /**
     * Looks the number up through PhoneLookup and records in the static fields whether a contact
     * was found, and its id. Returns whether a contact was found.
     */
    private boolean lookupContact(String number) {
		// An empty number returns false, but it still sets hasContactMatch, so a mode-2 filter
		// does not match it either.
		if (number.equals("")) {
			hasContactMatch = true;
			hasMultipleMatches = false;
			return false;
		}
    	
        int count;
    	Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        ContentResolver cr = context.getContentResolver();
        String[] projection  = { PhoneLookup._ID };
        
    	
    	Cursor cursor = cr.query(contactUri, projection, null, null, null);
		count = cursor.getCount();
    	
		if (count > 0) {						
			cursor.moveToFirst();
			
			// With several matches only the first row's id is kept, and hasMultipleMatches makes
			// the rule checks look beyond it.
			contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
			
			cursor.close();

			hasContactMatch = true;

			if (count > 1) {
				hasMultipleMatches = true;
			}
			
			return true;
 	       				
		} else {
			cursor.close();
			return false;
		}
    	 	
    }
    
    /**
     * Any mode without a case here, such as 0 or 4, always returns false.
     */
    public boolean matches(String number) {
    	boolean result = false;
    	switch (this.mode) {
        case 1:
        	this.reset();
        	result = lookupContact(number);
        	break;
        case 2:        	
        	// No reset or query happens here, so the result comes from whatever mode-1 lookup ran
        	// last.
        	result = !hasContactMatch;
        	break;
        case 3:
        	// Matches a call with no number, for example a withheld caller id.
        	result = number.equals("");
        	break;
        case 5:	
        	result = matchesRules(number);
        	break;        	
    	}
    	return result;
    }
    
    public int getMode() {
    	return this.mode;
    	
    } 
    public boolean isAllowed() {
    	return this.allowed;
    	
    }
	
    public boolean isActive() {
    	return this.active;
    	
    }	

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    	// Generics erase the cast, so the original Exception object is thrown unchanged. The
    	// return type only lets callers write throw sneakyThrow(e).
    	throw (T) thrown;
    }
}
