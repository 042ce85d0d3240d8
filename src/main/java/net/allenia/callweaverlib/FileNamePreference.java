/*
 * A dialog preference that edits one string in an EditText built in code. setValue supplies the
 * starting text. When the dialog closes with OK, the new text is offered to the change listener
 * and kept only if the listener accepts it.
 */
package net.allenia.callweaverlib;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FileNamePreference extends DialogPreference 
{
	private EditText editor;   
	private Context context;
	private String value;
	
	public FileNamePreference(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
	}
		
	/**
	 * Sets the text shown the next time the dialog view is built. It does not persist anything or
	 * notify listeners.
	 */
	protected void setValue(String value){
		this.value = value;
	}		
		
	@Override
   	protected void onAttachedToActivity() {
       super.onAttachedToActivity();
   	}
	
	@Override
	protected View onCreateDialogView(){

		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(getContext());
		layout.setPadding(25,5,25,5);
		layout.setOrientation(LinearLayout.VERTICAL);

		params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
			
		// A new EditText is created each time the dialog opens, so onDialogClosed always reads the
		// editor of the dialog that just closed.
		editor = new EditText(context);
		editor.setLayoutParams(params);	
		editor.setText(value);
	    editor.selectAll();
	    editor.requestFocus();
		layout.addView(editor);
		 
		return layout;
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult){
		if(positiveResult){
			editor.clearFocus();
			String newValue = editor.getText().toString();
			// If the change listener returns false, the old value stays.
			if (callChangeListener(newValue)) {
				FileNamePreference.this.value = newValue;
			}
		}
	}	
}
