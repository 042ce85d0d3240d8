/*
 * Dialog preference for choosing one string from a list, with an add button and a hidden editor.
 * setItems stores the list and clamps the starting index. Each opening resets selected to
 * savedSelected, and any close makes the current selected the new savedSelected and passes it to
 * the change listener. Clicks, long clicks and the add button go to separate listener classes
 * given this preference.
 */
package net.allenia.callweaverlib.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.allenia.callweaver.R;
import net.allenia.callweaverlib.util.CrashHandler;

@SuppressWarnings("deprecation")
public class StringSelectPreference extends DialogPreference {
	
	
	private ListView listView;
	StringSelectAdapter adapter;
	ArrayList items;
	EditText editor;
	Button addButton;
	int selected;
	int defaultIndex = -1;
	int savedSelected;
	
	private AdapterView.OnItemClickListener itemClickListener = new StringSelectItemClickListener(this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new StringSelectItemLongClickListener(this);
	
	public StringSelectPreference(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	/**
	 * Clamps out-of-range indexes to 0: with 3 items, both 5 and -1 become 0, and an empty list
	 * also gives 0.
	 */
	protected void setItems(ArrayList items, int selected)
	{	
		if(selected >= items.size())
			selected = 0;
		if(selected < 0)
			selected = 0;
		this.selected = selected;
		this.savedSelected = selected;
		
		this.items = items;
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
		
		Context context = getContext();
		
		// Each build of the dialog view reinstalls CrashHandler as the process-wide default
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));

		adapter = new StringSelectAdapter(this, context);
		
		LinearLayout layout = new LinearLayout(context);
		
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		TextView tips = new TextView(context);
	    tips.setText(R.string.tip_3);
	    tips.setTextColor(Color.parseColor("#7A7A7A"));
	    tips.setBackgroundColor(Color.parseColor("#FFFECC"));
	    // The tip row shows unless show_tips is stored as false; a missing key counts as true.
	    if(!prefs.getBoolean("show_tips", true))
	    	tips.setVisibility(TextView.GONE);
	    layout.addView(tips);
		
		LinearLayout buttons= new LinearLayout(context);
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		buttons.setLayoutParams(params);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		
		Button cancelButton = new Button(context);
		Button removeButton = new Button(context);
		addButton = new Button(context);
		
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		cancelButton.setLayoutParams(params);
		addButton.setLayoutParams(params);
		removeButton.setLayoutParams(params);
		// The three buttons share the row with equal weight. INVISIBLE still takes space, so the
		// two blank side buttons keep the add button centred in the middle third.
		cancelButton.setVisibility(TextView.INVISIBLE);
		removeButton.setVisibility(TextView.INVISIBLE);
		addButton.setText(R.string.add);
		addButton.setOnClickListener(new StringSelectAddListener(this));
		buttons.addView(cancelButton);
		buttons.addView(addButton);
		buttons.addView(removeButton);
		
		layout.addView(buttons);
		
		editor = new EditText(context);
		// Starts hidden; GONE takes no space in the layout.
		editor.setVisibility(TextView.GONE);
		layout.addView(editor);
		
		listView = new ListView(context);
		
		listView.setFadingEdgeLength(0);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		
		layout.addView(listView);

		// One placeholder per item gives the list items.size() rows.
		for(int n = 0; n < items.size(); n++)
		{
			adapter.add("");
		}
		
		return layout;
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// There is no positiveResult check, so closing the dialog any way commits selected and
		// calls the listener. The listener's answer is ignored.
		super.onDialogClosed(positiveResult);
		savedSelected = selected;
		if(callChangeListener(selected))
		{
		}
	}
	
	@Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		// Starts every opening from the last committed index.
		selected = savedSelected;
    }

}
