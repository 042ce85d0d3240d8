/*
 * Registration screen that shows an account or device identifier, the trial days left, and buttons
 * to enter a key or go to the market. In onCreate it builds a license manager, a purchase observer
 * on a main-thread Handler and a billing service bound to this activity, and registers the
 * observer. The observer is registered again in onStart and removed in onStop, and the billing
 * service is unbound in onDestroy. Result dialogs are shown through showBillingError and
 * showRegisterResult.
 */
package net.allenia.callweaverlib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import net.allenia.callweaverlib.billing.BillingService;
import net.allenia.callweaverlib.billing.LicenseUtil;
import net.allenia.callweaverlib.billing.PurchaseObserver;

public class RegisterActivity extends Activity 
{ 
	LicenseManager trialManager;
	private TextView titleView;
	private Handler handler;
	private PurchaseObserver licenseClient;
	BillingService licenseChecker;		
	
	/**
	 * Shows an alert with one neutral button whose listener is built with this activity.
	 */
	final void showBillingError(){
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.bill_err);
	    builder.setMessage(R.string.bill_err_text);
	    builder.setNeutralButton("Ok", new EmptyDialogClickListener(this));
	    builder.show();
	}  

	/**
	 * Picks the success or failure text, and passes the outcome to the button listener so it can
	 * act on it when the dialog is closed.
	 */
	final void showRegisterResult(boolean ok){
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    if(ok){		    	
	    	builder.setTitle(R.string.register_ok_title);
	    	builder.setMessage(R.string.register_ok);
	    }else{
	    	builder.setTitle(R.string.register_ko_title);
	    	builder.setMessage(R.string.register_ko);
	    }
	    builder.setNeutralButton("Ok", new DialogFinishClickListener(this, ok));
	    builder.show();
	}
		
	@Override 
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		// Before Honeycomb a custom title bar layout gives the app name and screen title; later
		// versions use the action bar with an up arrow.
		if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB){
			// Start application
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.register);							
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title); 
			titleView = (TextView) findViewById(R.id.title_left_text);
			titleView.setText(R.string.app_name);
			titleView = (TextView) findViewById(R.id.title_right_text);
			titleView.setText(R.string.register);
		}else{
			// Start application
			setContentView(R.layout.register);
	        ActionBar actionBar = getActionBar();
			actionBar.setTitle(R.string.register);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Device ID
		TextView imei = (TextView)findViewById(R.id.register_imei);
		AccountManager acctManager = AccountManager.get(this);
		// Shows the name of the first Google account; the telephony device id is used only when
		// there are no such accounts.
		Account[] accounts = acctManager.getAccountsByType("com.google");
	    if(accounts.length >= 1){
	    	imei.setText(accounts[0].name);
	    }else{
	    	TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
					Context.TELEPHONY_SERVICE);
	    	String imeiStr = telephonyManager.getDeviceId();
	    	imei.setText(imeiStr);
	    }	

		//Market validations
        trialManager = new LicenseManager();
        handler = new Handler();
        licenseClient = new PurchaseObserver(this, handler, trialManager);
        licenseChecker = new BillingService();
        // The billing service needs this activity as its context before it can be used, and it is
        // unbound again in onDestroy.
        licenseChecker.setBaseContext(this);
		LicenseUtil.register(licenseClient);
        
		// Remaining time
		TextView time = (TextView)findViewById(R.id.register_days);
		// Trial days left come from the license manager, which is given this activity as its
		// context.
		time.setText(Integer.toString(trialManager.getTrialDaysLeft(this)));

        // Buttons
		Button register_button = ((Button)findViewById(R.id.register_button));
		register_button.setOnClickListener(new RegisterKeyClickListener(this));
		Button purchase_button = ((Button)findViewById(R.id.purchase_button));
		purchase_button.setOnClickListener(new MarketLinkClickListener(this));
		
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    licenseChecker.unbindMarketService();
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Registered on every start to pair with the unregister in onStop, so the observer only
	    // gets updates while the screen is visible.
	    LicenseUtil.register(licenseClient);
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    LicenseUtil.unregister(licenseClient);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        // The up arrow clears the stack back to the main CallWeaver activity; every other item
	        // returns false.
	        case android.R.id.home:
	            // app icon in action bar clicked; go home
	            Intent intent = new Intent(this, CallWeaver.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
	            return true;
		}
		return false;				
	}

}
