/*
 * Shows the about screen. It installs CrashReporter as the default uncaught-exception handler and
 * sets a title: a custom title bar below API 11, or an action-bar title with an up arrow from API
 * 11. It then fills in the version text and makes two text views linkable. The up arrow returns to
 * CallWeaver.
 */
package net.allenia.callweaverlib;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class AboutActivity extends Activity
{	
	private TextView titleView;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
    	Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
    	
        if (Build.VERSION.SDK_INT < 11) 
        {
        	// Must come before setContentView, because the window refuses feature requests once
        	// its content is set.
        	super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            
            setContentView(R.layout.about);

            //Create Custom Title
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

            titleView = (TextView)findViewById(R.id.title_left_text);
            titleView.setText(R.string.app_name);
            titleView = (TextView)findViewById(R.id.title_right_text);
            titleView.setText(R.string.about);
        }
        else
        {
            setContentView(R.layout.about);
            ActionBar actionBar = AboutActivity.this.getActionBar();
            actionBar.setTitle(R.string.about);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Starts from a blank PackageInfo so that, if the lookup below fails into the empty catch,
        // there is still an object to read.
        PackageInfo pinfo = new PackageInfo();
        try 
        {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
		}
        catch (PackageManager.NameNotFoundException e) 
        {
		}
        
        // The shown version is versionName, plus "St" when the package name contains "store"; for
        // example, a store package turns versionName V into VSt.
        String version =  pinfo.versionName + (getPackageName().contains("store") ? "St" : "");
        
		TextView textv = (TextView) findViewById(R.id.about_version);
        textv.setText(version);
      
		TextView textl = (TextView) findViewById(R.id.sbshlink);
		// Linkify.ALL makes web addresses, e-mail addresses, phone numbers and map addresses in
		// the text tappable.
		Linkify.addLinks(textl, Linkify.ALL);
		
		TextView textm = (TextView) findViewById(R.id.sbsh_mail);
		Linkify.addLinks(textm, Linkify.ALL);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Only the action-bar up arrow is handled. CLEAR_TOP drops the activities above an
    	// existing CallWeaver in the task instead of stacking a new copy, and any other item
    	// returns false for default handling.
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
