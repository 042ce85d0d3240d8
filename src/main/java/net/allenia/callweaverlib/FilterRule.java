/*
 * Holds one filter rule. ContactFilter reads its type, its label and its group id, which ties the
 * rule to a list id. The setters range-check what they store.
 */
package net.allenia.callweaverlib;

import android.content.Context;

public class FilterRule { 
     
	private int id = -1;
	private int type = -1;
	private String value = "";
	private String label = "";
	private int groupId = -1;

	public String getValue() {
		return value;
	}
	public void setType(int type) {
    	try {
    		// Accepts -1 through 2; other values throw ERROR 401.
    		if (type < -1 || type >= 3) {
    			throw new Exception("ERROR 401");
    		} else {
    			this.type = type;
    		}        
    	} catch (Exception e) {
    		throw sneakyThrow(e);
        }
	}
	public void setValue(String value) {
		this.value = value;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
    	try {
    		// Ids must be positive, or ERROR 402 is thrown.
    		if (id <= 0) {
    			throw new Exception("ERROR 402");
    		} else {
    			this.id = id;
    		}       
    	} catch (Exception e) {
    		throw sneakyThrow(e);
        }		
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public int getType() {
		return type;
	}
	public void setGroupId(int groupId) {
    	try {
    		// Group ids must be positive, or ERROR 403 is thrown.
    		if (groupId <= 0) {
    			throw new Exception("ERROR 403");
    		} else {
    			this.groupId = groupId;
    		}       
    	} catch (Exception e) {
    		throw sneakyThrow(e);
        }		
	}
	public String getLabel() {
		return label;
	}
	public int getGroupId() {
		return groupId;
	}
	
	/**
	 * Assigns without the setters' checks. The label is not set here and stays empty until
	 * setLabel is called.
	 */
	public FilterRule(Context context, int id, String value, int type, int groupId) {
		this.id = id;
		this.type = type;
		this.groupId = groupId;
		this.value = value;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets the checked Exception propagate without a throws clause.
		throw (T) thrown;
	}
}
