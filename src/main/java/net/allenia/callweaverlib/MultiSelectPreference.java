/*
 * A dialog preference showing a list of entries with a boolean checked state for each one. The
 * caller passes the entries and the array through setEntries; the preference edits that same array
 * while the dialog is open and keeps a private snapshot of the last confirmed state. OK copies the
 * live state into the snapshot and passes the array to the change listener, while reopening the
 * dialog first copies the snapshot back, which drops edits from a cancelled session.
 */
package net.allenia.callweaverlib;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class MultiSelectPreference extends DialogPreference 
{   
	private ListView listView;
	boolean multiSelect = false;
	MultiSelectAdapter adapter;
	CharSequence[] entries;
	boolean[] checked;
	private boolean[] savedChecked;
	boolean checkboxOnly = false;
	boolean phoneIcons = false;
	/**
	 * Set through setExtraFlag; it is read by code outside this class, such as the adapter or the
	 * item click listener.
	 */
	boolean keepOthersOnFirst = false;
	
	public MultiSelectPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setMultiSelect (boolean value){
		multiSelect = value;
	}		
		
	/**
	 * Keeps a reference to the caller's checked array instead of copying it, and copies its
	 * current values into savedChecked as the confirmed state. Both arrays must have the same
	 * length as entries.
	 */
	protected void setEntries(CharSequence[] entries, boolean[] checked){
		this.checked = checked;
		savedChecked = new boolean[checked.length];
		for(int i=0; i<savedChecked.length; i++)
			savedChecked[i] = checked[i];
		this.entries = entries;
	}
	
	public void setExtraFlag(boolean set){
		keepOthersOnFirst = set;
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new MultiSelectItemClickListener(this);
		
	@Override
   	protected void onAttachedToActivity() {
       super.onAttachedToActivity();
   	}
	
	@Override
	protected View onCreateDialogView(){	
		adapter = new MultiSelectAdapter(this, getContext()); 
		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(getContext());
	    
		params = new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT);
	    
	    layout.setLayoutParams(params);	    
	    layout.setOrientation(LinearLayout.VERTICAL);	    
	    
		listView = new ListView(getContext());
		listView.setFadingEdgeLength(0);
		params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);	 		
		listView.setLayoutParams(params);						
	    listView.setAdapter(adapter);
	    listView.setOnItemClickListener(itemClickListener);	    
		layout.addView(listView);
		
	    // Adds one placeholder row per entry, so the adapter has exactly entries.length rows.
	    for(int i=0; i<entries.length; i++){
	    	adapter.add("");
	    }
	    
		return layout;
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult){	    
    	super.onDialogClosed(positiveResult);
    	if(positiveResult){
	    	// On OK the edited state becomes the new confirmed state before listeners see it.
	    	for(int i=0; i<checked.length; i++)
	    		savedChecked[i] = checked[i];	    	
	    	callChangeListener(checked);
	    }
	}
	
	@Override
	protected void onPrepareDialogBuilder (AlertDialog.Builder builder){
		if(checked != null)
		for(int i=0; i<checked.length; i++)
			checked[i] = savedChecked[i];
	}
}
