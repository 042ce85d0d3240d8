/*
 * A dialog preference that lists reply texts and lets the user add new ones. setItems must be
 * called before the dialog opens, because onCreateDialogView sizes the adapter from items. Two
 * indexes track the choice: selectedIndex changes while the dialog is open, and savedIndex holds
 * the last confirmed one. Opening resets selectedIndex to savedIndex; closing copies selectedIndex
 * back into savedIndex and passes it to the change listener. Click, long-click and add actions are
 * handled by separate listener classes that receive this preference.
 */
package net.allenia.callweaverlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class StringSelectPreference extends DialogPreference {
    ArrayList<String> items;
    StringSelectAdapter adapter;
    EditText inputEdit;
    Button addButton;
    int savedIndex;
    int selectedIndex;
    int lastIndex = -1;
    private ListView listView;
    
    
    private AdapterView.OnItemClickListener itemClickListener = new StringSelectItemClickListener(this);
   
    
    private AdapterView.OnItemLongClickListener itemLongClickListener = new StringSelectItemLongClickListener(this);
    
  
    
    public StringSelectPreference (Context context, AttributeSet attrs) {
        super(context, attrs);        
    }
    
    /**
     * Out-of-range selections are clamped to 0, so both 5 with three texts and -1 become 0, and an
     * empty list also yields 0. The list is kept by reference.
     */
    protected void setItems (ArrayList texts, int selected) {
        if (selected >= texts.size()) selected = 0;
        if (selected < 0) selected = 0;
           
        selectedIndex = selected;
        savedIndex = selected;
        items = texts; 
    }
    
    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();
    }
    
    @Override
    protected View onCreateDialogView() {
        View view;
        Context context = getContext();
        // Installs CrashReporter as the default uncaught-exception handler every time the dialog
        // view is built.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(context));

        adapter = new StringSelectAdapter(this, context);

        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        wrapper.setOrientation(LinearLayout.VERTICAL);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        TextView tipText = new TextView(context);
        tipText.setText(StringResources.tip_3);
        tipText.setTextColor(Color.parseColor("#7A7A7A"));
        tipText.setBackgroundColor(Color.parseColor("#FFFECC"));
        // The tip row is hidden when the "show_tips" preference is false; that preference defaults
        // to true.
        if (!prefs.getBoolean("show_tips", true))
            tipText.setVisibility(View.GONE);
        wrapper.addView(tipText);

        LinearLayout buttonWrapper = new LinearLayout(context);
        buttonWrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        buttonWrapper.setOrientation(LinearLayout.HORIZONTAL);

        Button btn1 = new Button(context);
        Button btn2 = new Button(context);
        addButton = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        btn1.setLayoutParams(params);
        addButton.setLayoutParams(params);
        btn2.setLayoutParams(params);
        
        // The two invisible buttons still take their weighted share of space, so with equal
        // weights the add button fills the middle third of the row.
        btn1.setVisibility(View.INVISIBLE);
        btn2.setVisibility(View.INVISIBLE);
        addButton.setText(StringResources.add);
        addButton.setOnClickListener(new StringSelectAddClickListener(this));
        
        buttonWrapper.addView(btn1);
        buttonWrapper.addView(addButton);
        buttonWrapper.addView(btn2);
        wrapper.addView(buttonWrapper);
        
        inputEdit = new EditText(context);
        // Starts as GONE, so it takes no space until it is made visible.
        inputEdit.setVisibility(View.GONE);
        wrapper.addView(inputEdit);
        
            listView = new ListView(context);            
            listView.setFadingEdgeLength(0);
            
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            listView.setLayoutParams(params);
            
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnItemLongClickListener(itemLongClickListener);
            
            wrapper.addView(listView);
            view = wrapper;

        // Each text adds one empty string, so the adapter's count equals items.size(); items must
        // be non-null at this point.
        for (int i = 0; i < items.size(); i++)
            adapter.add("");

        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // positiveResult is ignored, so closing the dialog in any way, including dismissal,
        // confirms the current selection. The listener receives the index as an Integer.
        savedIndex = selectedIndex;
        callChangeListener(selectedIndex);
    }

    // Widens the reach of Preference's protected call to this package's list listeners.
    @Override
    protected boolean callChangeListener(Object newValue) {
        return super.callChangeListener(newValue);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Reopening the dialog discards any selection change that was not confirmed.
        selectedIndex = savedIndex;
    }
}
