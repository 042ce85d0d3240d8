/*
 * Registration screen. It shows the first Google account name, or the device ID when there is
 * none, plus the trial days left from TrialManager, and wires the register and purchase buttons;
 * the purchase button starts disabled. It binds to the Google Play in-app billing service on
 * create and unbinds on destroy when billingService is set. A purchase result arrives in
 * onActivityResult under request code 100; a matching product id leads to saveRegistration, which
 * writes a preference and shows the result dialog.
 */
package net.allenia.callweaverlib.config;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import net.allenia.callweaver.R;
import net.allenia.callweaverlib.AppHelper;
import net.allenia.callweaverlib.CallWeaver;
import net.allenia.callweaverlib.util.CrashHandler;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class RegisterActivity extends Activity 
{	
	TrialManager trialManager;
		
	IInAppBillingService billingService;
	
	Button purchaseButton;
	
	private TextView titleView;
	
    ServiceConnection billingConnection = new BillingConnection(this);


	/**
	 * Shown when a billing result carries no purchase data; its Ok button is handled by
	 * BillingErrorListener.
	 */
	final void showBillingError()
	{
       	AlertDialog.Builder builder = new AlertDialog.Builder(this);
       	
       	builder.setTitle(R.string.bill_err);
       	builder.setMessage(R.string.bill_err_text);
    	builder.setNeutralButton("Ok", new BillingErrorListener(this));
       	builder.show();
	}
	
	/**
	 * Stores the flag under the key named by R.string.registered in the default shared
	 * preferences. commit writes synchronously, before the success dialog opens.
	 */
	private void saveRegistration(int requestCode)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean(this.getString(R.string.registered), (100 != requestCode));
	    editor.commit();
	    
	    showRegistrationResult(true);
	}

	/**
	 * One dialog serves both outcomes: the flag picks title and message and is passed to
	 * RegistrationResultListener for the Ok button.
	 */
	private void showRegistrationResult(boolean success)
	{
       	AlertDialog.Builder builder = new AlertDialog.Builder(this);
       	if(success)
       	{
       		builder.setTitle(R.string.register_ok_title);
       		builder.setMessage(R.string.register_ok);
       	}
       	else
       	{
       		builder.setTitle(R.string.register_ko_title);
       		builder.setMessage(R.string.register_ko);
       	}
    	builder.setNeutralButton("Ok", new RegistrationResultListener(this, success));
       	builder.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only request code 100 is handled, and missing INAPP_PURCHASE_DATA means a billing error.
		// With RESULT_OK, productId must equal callweaver_full_version_update to register; any
		// other id does nothing. Unparsable JSON is logged and reported as a failure.
		if (requestCode == 100) 
		{
			data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String productId;

			if (purchaseData == null)
				showBillingError();
			else
			{
				if (resultCode == Activity.RESULT_OK) 
				{
					try 
					{
						JSONObject jo = new JSONObject(purchaseData);
						productId = jo.getString("productId");
						if((productId != null) && (productId.equals("callweaver_full_version_update")))
							saveRegistration(requestCode);
					} 
					catch (JSONException e) 
					{
						AppHelper helper = new AppHelper(this);
						helper.log("ERROR executing billing: " + e.getMessage());
						showRegistrationResult(false);
					}
				}
			}
		}
	}
	
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
                
    	Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

    	// Below API 11 a custom title layout is used; requestWindowFeature must come before
    	// setContentView.
    	if (Build.VERSION.SDK_INT < 11) 
        {
        	super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            
            setContentView(R.layout.register);

            //Create Custom Title
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

            titleView = (TextView)findViewById(R.id.title_left_text);
            titleView.setText(R.string.app_name);
            titleView = (TextView)findViewById(R.id.title_right_text);
            titleView.setText(R.string.register);
        }
        else
        {
            setContentView(R.layout.register);
            ActionBar actionBar = RegisterActivity.this.getActionBar();
            actionBar.setTitle(R.string.register);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        TextView text = (TextView) this.findViewById(R.id.register_imei);
      	// Identifies the user by the first com.google account name, falling back to
      	// TelephonyManager.getDeviceId when no such account exists.
      	Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
      	if(accounts.length >= 1)
      		text.setText(accounts[0].name);
      	else
      	{
      		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      		String imei = tm.getDeviceId();
      		text.setText(imei);			
      	}
      	
      	trialManager = new TrialManager();
      	
      	text = (TextView) this.findViewById(R.id.register_days);
      	String daysLeftText = Integer.toString(trialManager.getDaysLeft(this));
      	text.setText(daysLeftText);
      	
      	Button regbutton = (Button) findViewById(R.id.register_button);
      	regbutton.setOnClickListener(new RegisterClickListener(this));

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // setPackage limits the bind to the Play Store app. BIND_AUTO_CREATE starts the service if
        // needed, and billingConnection receives the binding callbacks.
        bindService(intent, billingConnection, BIND_AUTO_CREATE);

      	purchaseButton = (Button) findViewById(R.id.purchase_button);
      	// Starts disabled, so no purchase can be launched until it is enabled.
      	purchaseButton.setEnabled(false);
      	purchaseButton.setOnClickListener(new PurchaseClickListener(this));
      	
      	// Keeps the soft keyboard hidden when the screen opens.
      	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unbinds only when billingService is non-null; while it is null, no unbind is attempted.
        if (billingService != null) 
            unbindService(billingConnection);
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
