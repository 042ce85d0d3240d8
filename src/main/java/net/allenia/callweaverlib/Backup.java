/*
 * Preference screen for exporting, restoring and deleting backup files in the controller's app
 * folder. onCreate sets the title, inflates R.xml.backup, finds the export, import and manage
 * preferences and attaches listeners that receive this activity. It builds the lists only when
 * external storage is mounted. saveBackup and restoreBackup wrap XmlDatabaseTransfer and report
 * success as a boolean.
 */
package net.allenia.callweaverlib;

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

@SuppressWarnings("deprecation")
public class Backup extends PreferenceActivity {
	
	CallWeaverController controller;
	private PreferenceScreen screen;
	private FileNamePreference exportPreference;
	private ListPreference importPreference;
	private MultiSelectPreference managePreference;
	String[] backupFiles;
	private boolean[] checked;
	
	private TextView titleView;

	/**
	 * Rebuilds both lists from the app folder, with every box unchecked. The import list gets the
	 * bare file names, while the manage list gets the "all" label at index 0 and file n at n+1.
	 * With a.xml and b.xml, import is {a.xml, b.xml} and manage is {all, a.xml, b.xml}. Needs both
	 * preferences already looked up by onCreate.
	 */
	final void refreshBackupList()
	{
		String[] list;
		try 
		{
			String backupDir = controller.getAppFolder();
			
			File dir = new File(backupDir);
			list = dir.list( new BackupFileFilter(this));
			
			backupFiles = new String[list.length + 1];
			checked = new boolean[list.length + 1];
			
			backupFiles[0] = getString(R.string.all);
			checked[0] = false;
			
			for(int n = 0; n < list.length; n++)
			{
				backupFiles[n + 1] = list[n]; 
				checked[n + 1] = false;
			}
		}
		
		catch(Exception e)
		{
			// Any failure, including a null from File.list when the folder can't be listed, leaves
			// one-slot arrays and disables both pickers.
			list = new String[1];
			backupFiles = new String[1];
			checked = new boolean[1];
			
			list[0] = "";
			importPreference.setEnabled(false);
			managePreference.setEnabled(false);

		}	
		
		importPreference.setEntries(list);
		importPreference.setEntryValues(list);
		
		managePreference.setEntries(backupFiles, checked);

		// Length 1 means no file name was added, so both stay disabled; two files give length 3
		// and enable them.
		importPreference.setEnabled(backupFiles.length > 1);
		managePreference.setEnabled(backupFiles.length > 1);
	}
	
	/**
	 * Reads the named file back into the database; any exception is logged with code BK1 and
	 * returned as false instead of thrown.
	 */
	public boolean restoreBackup(String fileName)
	{
		boolean result = true;
		try
		{
			XmlDatabaseTransfer transfer = new XmlDatabaseTransfer(this, this);
			transfer.importDatabase(fileName);
		}
		catch (Exception e) 
		{
			result = false;
			controller.writeLog("ERROR BK1 " + e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Opens the app database, writes it to fileName through XmlDatabaseTransfer and closes it; a
	 * failure is logged with code BK2 and returns false.
	 */
	public boolean saveBackup(String fileName)
	{
		boolean result = true;
		CallWeaverDatabase database = new CallWeaverDatabase(this); 
		
		try
		{
			XmlDatabaseTransfer transfer = new XmlDatabaseTransfer(this, this);
			transfer.exportDatabase(database.getDatabase(), fileName);
			database.close();
		}
		catch (Exception e) 
		{
			result = false;
			controller.writeLog("ERROR BK2 " + e.getMessage());
		}
		
		return result;
	}
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		
	    // On PreferenceActivity the custom title must be requested before super.onCreate, which
	    // sets the content view; setFeatureInt can only follow it.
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
		controller = new CallWeaverController(this);
		
		exportPreference = (FileNamePreference)screen.findPreference("export_button");
		
		// Default export name is CW_BKP_ followed by today's two-digit month, day and year, joined
		// by underscores.
		String value = "CW_BKP_" + DateFormat.format("MM_dd_yy", System.currentTimeMillis());
		exportPreference.setValue(value);
		exportPreference.setOnPreferenceChangeListener(new BackupNameListener(this));

		importPreference = (ListPreference)screen.findPreference("import_button");
		importPreference.setOnPreferenceChangeListener(new RestoreListener(this));
		
		managePreference = (MultiSelectPreference)screen.findPreference("manage_button");
		managePreference.setMultiSelect(true);
		managePreference.setExtraFlag(false);
		managePreference.setOnPreferenceChangeListener(new DeleteBackupListener(this));
		
		String extStorage = android.os.Environment.getExternalStorageState();
		// Otherwise a toast reports the missing card and the screen finishes.
		if(android.os.Environment.MEDIA_MOUNTED.equals(extStorage))
			refreshBackupList();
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
