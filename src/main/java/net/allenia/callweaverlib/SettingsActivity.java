/*
 * Builds the preferences screen from the settings XML, attaches a listener to each interactive
 * preference, and fills in the reply-text list and the version summary. Below API 11 it draws a
 * custom title bar; from API 11 it uses an action bar whose home button returns to CallWeaver.
 * updateRejectSummary shows the chosen reject mode and also removes the mail-log entry from the
 * first category.
 */
package net.allenia.callweaverlib;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

public class SettingsActivity extends PreferenceActivity {
    ListPreference rejectTypePreference;
    private LinkPreference aboutPreference;
    private LinkPreference newFeaturesPreference;
    private LinkPreference faqPreference;
    private LinkPreference mailLogPreference;
    private LinkPreference deleteDataPreference;
    private LinkPreference versionPreference;
    private TextView titleView;
    private CheckBoxPreference logModePreference;
    CheckBoxPreference taskbarIconPreference;
    private PreferenceScreen screen;
    /**
     * Loads the stored SMS texts and the selected index for smsTextPreference.
     */
    CallWeaverController textLoader;
    ArrayList<String> smsTexts;
    StringSelectPreference smsTextPreference;
    
    /**
     * Must run after onCreate has set screen, rejectTypePreference and mailLogPreference, and it
     * removes mailLogPreference from "settings_one" on every run. The value is parsed as an int,
     * so a non-numeric value throws NumberFormatException, and a value outside 0 to 2 leaves an
     * empty summary.
     */
    final void updateRejectSummary() {
        
        PreferenceCategory cat1 = (PreferenceCategory) screen.findPreference("settings_one");
        cat1.removePreference(mailLogPreference);
        
        String sum = "";
        switch (Integer.parseInt(rejectTypePreference.getValue())) {
            case 0:
                
                sum = getString(StringResources.reject_mute);
                break;
            case 1:
                sum = getString(StringResources.reject_end);
                break;
            case 2:
                sum = getString(StringResources.reject_answer);
                break;
        }
        rejectTypePreference.setSummary(sum);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        
        // Below API 11 the custom title feature has to be requested before super.onCreate, and
        // setFeatureInt applied after it. The layout's two text views then receive the app name
        // and the settings title.
        if (android.os.Build.VERSION.SDK_INT < 11) {
          
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            super.onCreate(savedInstanceState);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, LayoutIds.custom_title);

            titleView = (TextView) findViewById(ViewIds.title_left_text);
            titleView.setText(StringResources.app_name);

            titleView = (TextView) findViewById(ViewIds.title_right_text);
            titleView.setText(StringResources.settings);

        } else {
            
            super.onCreate(savedInstanceState);
            // From API 11 the action bar shows the title and an up arrow, which
            // onOptionsItemSelected handles.
            ActionBar actionBar = getActionBar();
            actionBar.setTitle(StringResources.settings);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        this.addPreferencesFromResource(XmlResources.settings);
        screen = this.getPreferenceScreen();
        // The loader receives the application context rather than this activity.
        textLoader = new CallWeaverController(getApplicationContext());

        rejectTypePreference = (ListPreference) screen.findPreference("reject_type");
        rejectTypePreference.setOnPreferenceChangeListener(new SettingsChangeListener(this));
        
        taskbarIconPreference = (CheckBoxPreference) screen.findPreference("taskbar_icon");
        taskbarIconPreference.setOnPreferenceChangeListener(new TaskbarPreferenceListener(this));
        
        smsTextPreference = (StringSelectPreference) screen.findPreference("sms_text");
        // Empty button texts keep the dialog from showing OK and Cancel buttons, so choosing
        // happens inside the list itself.
        smsTextPreference.setNegativeButtonText("");
        smsTextPreference.setPositiveButtonText("");
        
        // The one-element array acts as an out parameter: loadSmsTexts returns the texts and
        // writes the selected index into slot 0.
        Integer[] selectedSms = new Integer[1];
        smsTexts = textLoader.loadSmsTexts(selectedSms);
        int selected = selectedSms[0];
        
        smsTextPreference.setItems(smsTexts, selected);
        // A negative index means nothing is selected, so the summary is left unset; setItems still
        // clamps that index to 0.
        if (selected >= 0)
            smsTextPreference.setSummary((CharSequence) smsTexts.get(selected));
        smsTextPreference.setOnPreferenceChangeListener(new NumberSelectListener(this));

        logModePreference = (CheckBoxPreference) screen.findPreference("log_mode");

        aboutPreference = (LinkPreference) screen.findPreference("about_callweaver");
        aboutPreference.setOnPreferenceClickListener(new AboutClickListener(this));

        newFeaturesPreference = (LinkPreference) screen.findPreference("new_features");
        newFeaturesPreference.setOnPreferenceClickListener(new WelcomeClickListener(this));

        faqPreference = (LinkPreference) screen.findPreference("faq");
        faqPreference.setOnPreferenceClickListener(new WebsiteClickListener(this));

        deleteDataPreference = (LinkPreference) screen.findPreference("deletedata");
        deleteDataPreference.setOnPreferenceClickListener(new CallLogClearListener(this));

        mailLogPreference = (LinkPreference) screen.findPreference("maillog");
        mailLogPreference.setOnPreferenceClickListener(new MailLogClickListener(this));
        
        versionPreference = (LinkPreference) screen.findPreference("version");
        String sum = "";
        
        // If the lookup fails, pInfo stays blank, versionName is null, and the summary starts with
        // "null".
        PackageInfo pInfo = new PackageInfo();
        
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        String special = "";
        // Store builds get "St" appended; for example, version 1.5.1 shows as "1.5.1St".
        if (getPackageName().contains("store"))
            special = "St";
        
        sum = pInfo.versionName + special;
        
        versionPreference.setSummary(sum);
        
        // Runs last so the reject summary and the mail-log removal apply only after every
        // preference has been found.
        updateRejectSummary();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Only the home item is handled. CLEAR_TOP returns to an existing CallWeaver by closing
        // the activities above it, and any other item returns false so the default handling
        // applies.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent i = new Intent(this, CallWeaver.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                result = true;
        }
        return result;
    }
}
