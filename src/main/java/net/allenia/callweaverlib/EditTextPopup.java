/*
 * Shows a small dialog-style screen with a title, one text field and an optional second field, all
 * set up from intent extras. Missing extras become empty strings. The result starts as cancelled,
 * and the OK and Cancel buttons are handled by separate listener classes that get this activity.
 */
package net.allenia.callweaverlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class EditTextPopup extends Activity 
{
	EditText inputText;
	EditText numberInput;
	private TextView titleView;	
	/**
	 * Set to true only when the second field is made visible, which depends on a non-empty SECOND
	 * label.
	 */
	boolean hasNumberField = false;
	
	@Override 
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		
		Intent myIntent = getIntent();
		String titleText = myIntent.getStringExtra("TITTLE");		
		String inputString = myIntent.getStringExtra("STRING");
		String labelFirst = myIntent.getStringExtra("FIRST");
		String labelSecond = myIntent.getStringExtra("SECOND");
		String numberString = myIntent.getStringExtra("STRING_SECOND");
		
		if(titleText != null)
			titleText = myIntent.getStringExtra("TITTLE");
		else
			titleText = "";
		
		if(inputString != null)
			inputString = myIntent.getStringExtra("STRING");
		else
			inputString = "";

		if(labelFirst == null)
			labelFirst = "";

		if(labelSecond == null)
			labelSecond = "";
		
		if(numberString == null)
			numberString = "";
		
		//If true the first field only accepts numbers
		boolean hideNumber = myIntent.getBooleanExtra("NUMBER", false);
		
		// Set before anything else so that leaving by back or Cancel reports RESULT_CANCELED,
		// which callers such as EditFilter ignore.
		setResult(RESULT_CANCELED);	
		
		// Must come before setContentView, because window features can't be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_text);
		
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(titleText);
		
		//Text on the input1
		inputText = (EditText) findViewById(R.id.edit_text);   		
		inputText.setText(inputString);
		inputText.selectAll();
		inputText.requestFocus();
		
		if(hideNumber)
			inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		//Field labels and the input2
		if(!labelFirst.equals("")){
			TextView tag = (TextView) findViewById(R.id.title_first);
			tag.setVisibility(View.VISIBLE);
			tag.setText(labelFirst);
		}		
		
		// The second label and field appear together, so a caller that wants two inputs must pass
		// SECOND. The field is pre-filled from STRING_SECOND.
		if(!labelSecond.equals("")){
			TextView tag = (TextView) findViewById(R.id.title_second);
			tag.setVisibility(View.VISIBLE);
			tag.setText(labelSecond);
			numberInput = (EditText) findViewById(R.id.edit_number);
			numberInput.setVisibility(View.VISIBLE);
			numberInput.setText(numberString);
			numberInput.selectAll();
			hasNumberField = true;
		}					
		
		//Buttons
		Button cancelButton = ((Button)findViewById(R.id.lock_timer_button_cancel));		
		cancelButton.setOnClickListener(new PopupCancelListener(this));
		Button okButton = ((Button)findViewById(R.id.lock_timer_button_ok));
		okButton.setOnClickListener(new PopupOkListener(this));	
	}
}
