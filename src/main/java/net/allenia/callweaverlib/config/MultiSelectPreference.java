/*
 * Dialog preference showing entries with a checked flag each. setItems stores the caller's checked
 * array plus a snapshot copy. Opening the dialog restores checked from the snapshot; closing with
 * OK copies checked into it and passes the array to the change listener, so cancelled ticks are
 * dropped. Row clicks go to MultiSelectItemClickListener.
 */
package net.allenia.callweaverlib.config;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

@SuppressWarnings("deprecation")
public class MultiSelectPreference extends DialogPreference {
	
	
	private ListView listView;
	private boolean[] previousChecked;
	MultiSelectAdapter adapter;
	CharSequence entries[];
	boolean cleared = false;
	boolean pending = false;
	boolean checked[];
	boolean locked = false;
	boolean shown = false;
	
	private AdapterView.OnItemClickListener itemClickListener = new MultiSelectItemClickListener(this);
	
	public MultiSelectPreference(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public void setCleared(boolean cleared)
	{
		this.cleared = cleared;
	}
	
	/**
	 * Keeps a reference to the caller's array, so ticks made in the dialog land in that same
	 * array, and a private snapshot of the last committed state. Must run before the dialog opens.
	 */
	protected void setItems(CharSequence[] entries, boolean[] checked)
	{
		int sz;
		
		this.checked = checked;
		
		sz = this.checked.length;
		previousChecked = new boolean[sz];
		for(int n = 0; n < sz; n++)
		{
			previousChecked[n] = this.checked[n];
		}
		
		this.entries = entries;
	}
	
	public void setShown(boolean shown)
	{
		this.shown = shown;	
	}
	
	@Override
    protected void onAttachedToActivity()
	{
        super.onAttachedToActivity();
    }

	
	@Override
	protected View onCreateDialogView() 
	{

		LinearLayout.LayoutParams params;
		
		adapter = new MultiSelectAdapter(this, getContext());
		
		LinearLayout layout = new LinearLayout(getContext());
		
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		listView = new ListView(getContext());
		
		listView.setFadingEdgeLength(0);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		
		layout.addView(listView);

		// One empty placeholder per entry makes the list show entries.length rows.
		for(int n = 0; n < entries.length; n++)
		{
			adapter.add("");
		}
		
		return layout;
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) 
	{
		super.onDialogClosed(positiveResult);

		if (positiveResult)
		{
			int sz;
			
			// Example: committed {false,true}, the user ticks row 0 and presses OK, so the
			// snapshot becomes {true,true}.
			sz = checked.length;
			for(int n = 0; n < sz; n++)
			{
				previousChecked[n] = checked[n];
			}
			
			if(callChangeListener(checked))
			{
			}
		}
	}
	
	@Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		int sz;
		
		// Runs each time the dialog is built, so a cancelled {true,true} is reset to the committed
		// {false,true}. The null check covers opening before setItems.
		if(checked != null)
		{
			sz = checked.length;
			for(int n = 0; n < sz; n++)
			{
				checked[n] = previousChecked[n];
			}
		}

    }
}
