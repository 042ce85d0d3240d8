/*
 * Main settings screen built from R.xml.settings. onCreate sets the title by platform level, then
 * finds each preference by key and attaches a change or click listener that receives this
 * activity. It also fills the SMS text picker from AppHelper, shows the package version and
 * finally calls updateRejectSummary. updateRejectSummary also removes the mail-log entry from its
 * category, so that entry gets a listener but is taken off the screen.
 */
package net.allenia.callweaverlib.config;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;

import net.allenia.callweaver.R;
import net.allenia.callweaverlib.AppHelper;
import net.allenia.callweaverlib.CallWeaver;
import net.allenia.callweaverlib.util.CrashHandler;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity 
{
	
	private PreferenceScreen screen;
	AppHelper helper;
	StringSelectPreference  smsTextPreference;
	ListPreference rejectTypePreference;
	CheckBoxPreference taskbarIconPreference;
	private LinkPreference aboutPreference;
	private LinkPreference newFeaturesPreference;
	private LinkPreference faqPreference;
	private LinkPreference deleteDataPreference;
	private LinkPreference mailLogPreference;
	private LinkPreference versionPreference;
	private CheckBoxPreference logModePreference;
	
	ArrayList smsTexts;
	
	private TextView titleView;

	/**
	 * Maps the stored reject_type value to a summary: 0 is mute, 1 is end, 2 is answer, so "1"
	 * shows reject_end. Any other number leaves an empty summary, and a non-numeric value makes
	 * parseInt throw. On each call the mail-log preference is removed from settings_one.
	 */
	final void updateRejectSummary()
	{
		String value = "";
		PreferenceCategory category = (PreferenceCategory)screen.findPreference("settings_one");
		category.removePreference(mailLogPreference);
		switch(Integer.parseInt(rejectTypePreference.getValue()))
		{
		case 0:
			value = getString(R.string.reject_mute);
			break;
			
		case 1:
			value = getString(R.string.reject_end);
			break;
			
		case 2:
			value = getString(R.string.reject_answer);
			break;
		}
		
		rejectTypePreference.setSummary(value);
		
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		
	    // Before API 11 the custom title must be requested ahead of super.onCreate, which sets the
	    // content view.
	    if (Build.VERSION.SDK_INT < 11) 
	    {
	            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	            
	            super.onCreate(savedInstanceState);

	            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

	            //Create Custom Title
	            titleView = (TextView)findViewById(R.id.title_left_text);
	            titleView.setText(R.string.app_name);
	            titleView = (TextView)findViewById(R.id.title_right_text);
	            titleView.setText(R.string.settings);
	    } 
	    else 
	    {
	    	super.onCreate(savedInstanceState);
	    	ActionBar actionBar = SettingsActivity.this.getActionBar();
	    	actionBar.setTitle(R.string.settings);
	    	actionBar.setDisplayHomeAsUpEnabled(true);
	    }
		
		addPreferencesFromResource(R.xml.settings);
		
		screen = this.getPreferenceScreen();
		helper = new AppHelper(this.getApplicationContext());

		rejectTypePreference = (ListPreference)screen.findPreference("reject_type");
		rejectTypePreference.setOnPreferenceChangeListener(new RejectTypeChangeListener(this));
		
		taskbarIconPreference = (CheckBoxPreference)screen.findPreference("taskbar_icon");
		taskbarIconPreference.setOnPreferenceChangeListener(new TaskbarIconChangeListener(this));
		
		smsTextPreference = (StringSelectPreference)screen.findPreference("sms_text");
		smsTextPreference.setNegativeButtonText("");
		smsTextPreference.setPositiveButtonText("");
		
		// sel is a one-slot holder passed to loadSmsTexts; sel[0] is read back right after as the
		// chosen index.
		Integer[] sel = new Integer[1];
		smsTexts = helper.loadSmsTexts(sel);
		int n = sel[0];
		smsTextPreference.setItems(smsTexts, n);
		// A negative index leaves the summary untouched, although setItems above has already
		// clamped the picker's own index to 0.
		if(n >= 0)
			smsTextPreference.setSummary((CharSequence)smsTexts.get(n));
		smsTextPreference.setOnPreferenceChangeListener(new SmsTextChangeListener(this));
		
		logModePreference = (CheckBoxPreference)this.screen.findPreference("log_mode");

		aboutPreference = (LinkPreference)screen.findPreference("about_callweaver");
		aboutPreference.setOnPreferenceClickListener(new AboutClickListener(this));
		
		newFeaturesPreference = (LinkPreference)screen.findPreference("new_features");
		newFeaturesPreference.setOnPreferenceClickListener(new NewFeaturesClickListener(this));
		
		faqPreference = (LinkPreference)screen.findPreference("faq");
		faqPreference.setOnPreferenceClickListener(new FaqClickListener(this));
		
		deleteDataPreference = (LinkPreference)screen.findPreference("deletedata");
		deleteDataPreference.setOnPreferenceClickListener(new DeleteDataClickListener(this));
		
		mailLogPreference = (LinkPreference)screen.findPreference("maillog");
		mailLogPreference.setOnPreferenceClickListener(new MailLogClickListener(this));
		
		versionPreference = (LinkPreference)screen.findPreference("version");
		// The blank PackageInfo keeps an object to read if the lookup fails. The version gets "St"
		// appended when the package name contains "store".
		PackageInfo pinfo = new PackageInfo();
        try 
        {
			pinfo =  getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
		}
        catch (PackageManager.NameNotFoundException e) 
        {
		}

        String version =  pinfo.versionName + (getPackageName().contains("store") ? "St" : "");
		versionPreference.setSummary(version);
				
		// Runs last because it needs both rejectTypePreference and mailLogPreference already
		// looked up.
		updateRejectSummary();
      }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// The up arrow returns to CallWeaver with CLEAR_TOP; other items return false.
    	if(item.getItemId() == android.R.id.home)
    	{
	    	Intent intent = new Intent(this, CallWeaver.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	        return true;
    	}
    	else 
    		return false;
    }

}
