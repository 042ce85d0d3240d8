package net.allenia.callweaverlib.config;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import net.allenia.callweaver.R;
import net.allenia.callweaverlib.AppHelper;
import net.allenia.callweaverlib.CallWeaver;
import net.allenia.callweaverlib.util.BackupWriter;
import net.allenia.callweaverlib.util.CrashHandler;

@SuppressWarnings("deprecation")
public class Backup extends PreferenceActivity {
	
	AppHelper helper;
	private PreferenceScreen screen;
	private FileNamePreference exportPreference;
	private ListPreference importPreference;
	private MultiSelectPreference managePreference;
	String[] entries;
	private boolean[] checked;
	
	private TextView titleView;

	final void loadFileList()
	{
		String[] list;
		try 
		{
			String backupDir = helper.getBackupDir();
			
			File dir = new File(backupDir);
			list = dir.list( new BackupFileFilter(this));
			
			entries = new String[list.length + 1];
			checked = new boolean[list.length + 1];
			
			entries[0] = getString(R.string.all);
			checked[0] = false;
			
			for(int n = 0; n < list.length; n++)
			{
				entries[n + 1] = list[n]; 
				checked[n + 1] = false;
			}
		}
		
		catch(Exception e)
		{
			list = new String[1];
			entries = new String[1];
			checked = new boolean[1];
			
			list[0] = "";
			importPreference.setEnabled(false);
			managePreference.setEnabled(false);

		}	
		
		importPreference.setEntries(list);
		importPreference.setEntryValues(list);
		
		managePreference.setItems(entries, checked);

		importPreference.setEnabled(list.length != 0);
		managePreference.setEnabled(list.length != 0);
	}
	
	public boolean importBackup(String path)
	{
		boolean result = true;
		try
		{
			BackupRunner runner = new BackupRunner(this, this);
			runner.run(path);
		}
		catch (Exception e) 
		{
			result = false;
			helper.log("ERROR BK1 " + e.getMessage());
		}
		
		return result;
	}
	
	public boolean exportBackup(String text)
	{
		boolean result = true;
		BackupWriter writer = new BackupWriter(this); 
		
		try
		{
			BackupRunner runner = new BackupRunner(this, this);
			runner.run(writer.getPath(), text);
			writer.close();
		}
		catch (Exception e) 
		{
			result = false;
			helper.log("ERROR BK2 " + e.getMessage());
		}
		
		return result;
	}
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		
	    if (Build.VERSION.SDK_INT < 11) 
	    {
	    	super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            
	    	super.onCreate(savedInstanceState);

			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
	        
			//Create Custom Title
			titleView = (TextView)findViewById(R.id.title_left_text);
			titleView.setText(R.string.app_name);
			titleView = (TextView)findViewById(R.id.title_right_text);
			titleView.setText(R.string.import_export);
	    } 
	    else 
	    {
			super.onCreate(savedInstanceState);
			
			ActionBar actionBar = Backup.this.getActionBar();
			actionBar.setTitle(R.string.import_export);
			actionBar.setDisplayHomeAsUpEnabled(true);
	    }
		
		addPreferencesFromResource(R.xml.backup);
		
		screen = getPreferenceScreen();
		helper = new AppHelper(this);
		
		exportPreference = (FileNamePreference)screen.findPreference("export_button");
		
		String value = "CW_BKP_" + DateFormat.format("MM_dd_yy", System.currentTimeMillis());
		exportPreference.setText(value);
		exportPreference.setOnPreferenceChangeListener(new ExportChangeListener(this));

		importPreference = (ListPreference)screen.findPreference("import_button");
		importPreference.setOnPreferenceChangeListener(new ImportChangeListener(this));
		
		managePreference = (MultiSelectPreference)screen.findPreference("manage_button");
		managePreference.setCleared(true);
		managePreference.setShown(false);
		managePreference.setOnPreferenceChangeListener(new ManageChangeListener(this));
		
		String extStorage = android.os.Environment.getExternalStorageState();
		if(android.os.Environment.MEDIA_MOUNTED.equals(extStorage))
			loadFileList();
		else
		{
			Toast.makeText(getApplicationContext(), "SD Card Not mounted", Toast.LENGTH_SHORT).show();
			finish();
		}
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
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
