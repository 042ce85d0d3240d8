/*
 * Runs the main screen of the call filter app. It loads filters from CallWeaverController into a
 * static list and gives the adapter one row per filter. It sends add, rename, delete, edit,
 * settings, backup and call-log actions to other activities. Results come back through
 * onActivityResult by request code (1 add, 2 settings, 5 rename, 7 backup), where the list and
 * database are updated and refreshList rebuilds the rows. onCreate also checks for a related
 * package and computes a flag that it saves under the expired preference. It then starts or stops
 * CallWeaverService from filter 0's allowed state and runs the billing restore on first launch.
 */
package net.allenia.callweaverlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.allenia.callweaverlib.billing.BillingService;
import net.allenia.callweaverlib.billing.LicenseUtil;
import net.allenia.callweaverlib.billing.PurchaseObserver;

public class CallWeaver extends Activity{

	/**
	 * Package-visible static list; index 0 drives the notification and whether CallWeaverService
	 * runs, so the code here needs at least one filter to be loaded.
	 */
	static ArrayList<ContactFilter> filters;
	CallWeaverController filterDatabase;
	/**
	 * Static index of the filter being renamed. It is set when the Rename item is chosen and read
	 * when request 5 returns, because the result intent carries only the new name.
	 */
	private static int editPosition;
	private ImageButton addButton;
	private ImageButton helpButton;
	private ImageButton callLogButton;
	static boolean setupDone;
    SharedPreferences prefs;	
    private ListView listView;
	private CallerFilterAdapter adapter;
	private int sdkVersion;
	
	

 
 
 /**
  * Shared by the three toolbar buttons, which are only found and bound in the pre-API-11 layout.
  * It tells them apart by comparing view ids.
  */
 private View.OnClickListener buttonClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	
	    	if (v.getId() == addButton.getId()){
	    		Intent intent = new Intent(CallWeaver.this, EditTextPopup.class);
		   		intent.putExtra("TITTLE", getString(StringResources.filter_name));
		   		intent.putExtra("STRING", getString(StringResources.user_filter_summary));
		   		startActivityForResult(intent, 1);
	    	}else if (v.getId() == callLogButton.getId()){
	    		// Clears lost_calls and passes false for it to updateNotification, so the
	    		// notification is redrawn from filter 0's blocking state alone before the call log
	    		// opens.
	    		SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("lost_calls", false);
                editor.commit();
                
                filterDatabase.updateNotification(!(filters.get(0)).isAllowed(), false);
                Intent intent = new Intent(CallWeaver.this, DisplayCallLog.class);
    	  		intent.putExtra("net.allenia.callweaverlib.PHW_LOG", true);
    	  		startActivity(intent);
	    	}else if (v.getId() == helpButton.getId()){
	    		Uri uri = Uri.parse("http://help.example/p/callweaver.html");
	    		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	    	}
	    	
	    	
	    }};

	
	/**
	 * Mode 0 always shows radio images and ignores disabled. Any other mode shows checkbox images
	 * with disabled variants; for example, mode 2 with checked true and disabled true gives
	 * phn_check_on_disabled.
	 */
	final void setCheckImage(ImageView v, int viewMode, boolean checked, boolean disabled){
		
			switch (viewMode)
			{

				case 0:
					if (checked)
						v.setImageResource(DrawableIds.btn_radio_on);
					else
						v.setImageResource(DrawableIds.btn_radio_off);
					break;
				default:
					if (!disabled)
						if (checked)
							v.setImageResource(DrawableIds.phn_check_on);
						else
							v.setImageResource(DrawableIds.phn_check_off);
					else
						if (checked)
							v.setImageResource(DrawableIds.phn_check_on_disabled);
						else
							v.setImageResource(DrawableIds.phn_check_off_disabled);
					break;
			}
	}

	
	/**
	 * The observer is registered with LicenseUtil before the billing query so that restored
	 * transactions have somewhere to go. The Handler is created on the calling thread, here the UI
	 * thread during onCreate.
	 */
	private void runLicenseCheck() {

		 Handler handler = new Handler();   
		// Create instance of PurchaseObserver.

		LicenseManager licenseManger = new LicenseManager();
		PurchaseObserver purchaseObserver =new PurchaseObserver(this, handler, licenseManger);
       
		// Create an instance of BillingService
        
		BillingService billingService = new BillingService();
     
		billingService.setBaseContext(this);
      
		// Check for Billing Supported.
        
		LicenseUtil.setPurchaseObserver(purchaseObserver);
        if (billingService.checkBillingSupported())
        	billingService.restoreTransactions();
    
        // Runs whether or not billing was reported as supported.
        billingService.unbindMarketService();
	}

	
	
	/**
	 * The entries added carry no data; only their count, equal to filters.size(), is taken from
	 * here. The selection is then reset to the top row.
	 */
	final void refreshList(){

		adapter.clear();
		
		int size = filters.size();
		for(int i=0; i<size; i++){
			adapter.add("");
		}
		
		listView.setSelection(0);
    }

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 {    
		 if (requestCode == 1)
	     {
				
				switch (resultCode)
				{
					
					case RESULT_OK:
						   // -1 stands for the list id until insertCallFilter returns the database
						   // id.
						   ContactFilter newFilter = new ContactFilter(this, -1, data.getStringExtra("STRING"), 5);
						   
						   try{
								// The id is set before the filter joins the list and before
								// EditFilter receives FILTER_ID, so the editor gets the stored id.
								// If the insert throws, the filter is not added and ERROR 102 is
								// logged.
								newFilter.setListId(filterDatabase.insertCallFilter(newFilter));
								filters.add(newFilter);
								
								refreshList();
						      
								Intent intent = new Intent(CallWeaver.this, EditFilter.class);
								intent.putExtra("FILTER_ID", newFilter.getListId());
								startActivity(intent);	
							}catch(Exception e){
								Toast.makeText(getApplicationContext(), "Error adding profile" , Toast.LENGTH_SHORT).show();
								filterDatabase.writeLog("ERROR 102");
							};
					   	
					   		break;
				
					case RESULT_CANCELED: break;
				}
	     }
		 
		 // Settings and Backup can change the stored filters, so the whole list is reloaded from
		 // the database whatever the result code was.
		 if(requestCode == 2)
		 {  //COMING FROM SETTINGS
			 filters = filterDatabase.loadCallFilters();
			 refreshList();
		 }
		 
		 if(requestCode == 7)
		 {  //COMING FROM Backup
			 filters = filterDatabase.loadCallFilters();
			 refreshList();
		 }
		 
		 
		 // Only RESULT_OK renames; the filter at editPosition is changed in memory and then saved.
		 if(requestCode == 5)   //COMING FROM context menu Rename
		 {  
			 switch (resultCode)
				{
					
					case RESULT_OK:
						
							ContactFilter tempFilter = filters.get(editPosition);
							tempFilter.setName(data.getStringExtra("STRING"));
							filterDatabase.saveCallFilter(filters.get(editPosition));
							refreshList();
					   		break;
				}
			 
		 }
	 }
	 
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.id is used as the index into filters, so the adapter's item ids must equal list
		// positions.
		final int position = (int) info.id;
		ContactFilter filter = filters.get(position);
		
	    switch (item.getItemId()) {
	        
	    	// Item ids 3, 4 and 6 match those added in onCreateContextMenu.
	    	case 3:  //Rename
	    		
	    		 editPosition = position;
	    		 Intent intent = new Intent(CallWeaver.this, EditTextPopup.class);
		   		 intent.putExtra("TITTLE", getString(StringResources.filter_name));
		   		 intent.putExtra("STRING", filter.getName());
		   		 startActivityForResult(intent, 5);
		   		 return true;	
	    		
	        case 4: //Delete
	        	
	        	// Deleted from the database first, while the object is still in the list, then
	        	// removed from memory.
	        	filterDatabase.deleteCallFilter(filters.get(position));
	        	filters.remove(position);
	        	refreshList();
	        	
	        	return true;
	        	
	        case 6: //Edit
	        	
	        	 Intent intentEdit = new Intent(CallWeaver.this, EditFilter.class);
		   		 intentEdit.putExtra("FILTER_ID", filter.getListId());
		   		 startActivity(intentEdit);
		   		
	        return true;
	        default:
	            return false;
	    }
	}
	 
	 @Override
     public void onCreate(Bundle savedInstanceState){
			  
			  super.onCreate(savedInstanceState);
       //Defines the error reporter each time the Activity is created.
			  Thread.setDefaultUncaughtExceptionHandler(
				      new CrashReporter(this));
		
			  // Below API 11 the screen has no title bar and uses a light theme. That layout has
			  // its own add, help and call-log buttons, which is why onCreateOptionsMenu hides
			  // those menu items there.
			  sdkVersion = Build.VERSION.SDK_INT; 
			  if (sdkVersion < 11){
				  requestWindowFeature(Window.FEATURE_NO_TITLE);
				  this.setTheme(android.R.style.Theme_Light);
				  setContentView(LayoutIds.sets_list);
				  
				  addButton = (ImageButton)findViewById(ViewIds.btn_add_set);
				  addButton.setOnClickListener(buttonClickListener);
				  helpButton = (ImageButton)findViewById(ViewIds.btn_help_set);
				  helpButton.setOnClickListener(buttonClickListener);
				  callLogButton = (ImageButton)findViewById(ViewIds.btn_call_log);
				  callLogButton.setOnClickListener(buttonClickListener);
				  
				  ListView callerSetsList = (ListView)(findViewById(ViewIds.sets_list));
				  callerSetsList.setBackgroundColor(Color.WHITE);
				  callerSetsList.setCacheColorHint(Color.WHITE);
			
			  }else{
				  setContentView(LayoutIds.sets_list_11up);
			  }
			  
			  adapter = new CallerFilterAdapter(this, this); 
			  
			  
			  prefs = PreferenceManager.getDefaultSharedPreferences(this);
				
			  // show_tips defaults to true, so the tip stays visible until the preference is
			  // turned off.
			  if (!prefs.getBoolean("show_tips", true)){
				  
				TextView v = (TextView)findViewById(ViewIds.tip_1);
				v.setVisibility(View.GONE);
			  }
			
			//check if full version exists
			  
			if(getPackageName().contains("store")){
				// For package names containing "store", finding the other package shows dialog 1.
				// Otherwise, finding the store package launches its main activity and finishes
				// this one. finish() does not end onCreate, so the code below still runs.
				try {
					getPackageManager().getPackageInfo("net.allenia.callweaver",
							PackageManager.GET_META_DATA);
					showDialog(1);
				} catch (NameNotFoundException e) {

				}
			} else {
				try {
					getPackageManager().getPackageInfo(
							"net.allenia.store.callweaver",
							PackageManager.GET_META_DATA);
					// Full version found
					// restart the application and exits
					Intent intent = new Intent();
					intent.setAction("android.intent.action.MAIN");
					intent.addCategory("android.intent.category.LAUNCHER");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					intent.setComponent(new ComponentName(
							"net.allenia.store.callweaver",
							"net.allenia.callweaver.CallWeaver"));
					startActivity(intent);
					finish();
				} catch (NameNotFoundException e) {

				}

			}
			  //licensing:
			  LicenseManager dateManager = new LicenseManager();
			  // For store builds the flag ends up true only when no trial days are left; for other
			  // builds a true result shows dialog 0. For example, a store build with 3 trial days
			  // left gives false, and with 0 days left gives true.
			  boolean licensed = dateManager.isRegistered(this, 0);
			  Log.i(getString(StringResources.app_name), "Licensing result " + Boolean.toString(licensed));
			  
			  if (licensed){
				 
				 if(getPackageName().contains("store"))
					 licensed = !(dateManager.getTrialDaysLeft(this) > 0);
				 else
				 	showDialog(0); 		 
			  }
			  
			  // The flag is saved under the expired key, not under a licensed key.
			  SharedPreferences.Editor editor = prefs.edit();
			  editor.putBoolean(getString(StringResources.expired), licensed);
			  editor.commit();
			  
			  
			  filterDatabase = new CallWeaverController(this);
			  filters = filterDatabase.loadCallFilters();
			  	
			  listView = (ListView) findViewById(ViewIds.sets_list);
			  listView.setAdapter(adapter);
			  listView.setOnItemClickListener(new CallerFilterClickListener(this));
			  registerForContextMenu(listView);

			  Intent service = new Intent(this, CallWeaverService.class);
			  
			  // When the flag is false, the notification reflects filter 0 and lost_calls, and the
			  // service runs only while filter 0 is not allowed. When it is true, filter 0 is set
			  // allowed in memory only (not saved) and the service is stopped.
			  if (!licensed){
				  	
				  filterDatabase.updateNotification(!(filters.get(0)).isAllowed(), prefs.getBoolean("lost_calls", false));
				  
				  
				  if ((filters.get(0)).isAllowed())
					  	stopService(service);
				  else
					  startService(service);	
				  
			  }else{
				  (filters.get(0)).setAllowed(true);
				  stopService(service);
			  }
			  
			  // Reset on every creation of this activity.
			  setupDone = false;
			  refreshList();
			  
			  //check if app been registered
			  try{  
				 // register_ft defaults to true, so the check runs on first launch. The flag is
				 // written before runLicenseCheck, so a throwing check is logged as ERROR 104 and
				 // is not retried.
				 if(prefs.getBoolean(getString(StringResources.register_ft), true)){
					 editor.putBoolean(getString(StringResources.register_ft), false);
					 editor.commit();
					 runLicenseCheck();
				 }
				
			  }catch(Exception e){
				 filterDatabase.writeLog("ERROR 104:" + e.getMessage());
				 }
			   
			  // If the lookup fails, the empty PackageInfo keeps versionCode 0, so any nonzero
			  // stored file version still starts StartupThread.
			  PackageInfo pinfo = new PackageInfo();  
			  try {
				pinfo = getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_META_DATA);
		    } catch (NameNotFoundException e) {
					filterDatabase.writeLog("ERROR 105:" + e.getMessage());
			  }
			  
			  //check if db has been updates
			  int fileVersion = filterDatabase.checkFileVersion();
			  // StartupThread starts only when the database's recorded file version differs from
			  // the installed versionCode.
			  if (fileVersion != pinfo.versionCode){
				  new StartupThread(this).start();
			  }
			  
			 
			  // A store build whose flag is true leaves for RegisterActivity after the service and
			  // list have been set up.
			  if(licensed && getPackageName().contains("store")){
				  startActivity(new Intent(this, RegisterActivity.class));
				  finish();
			  }
			  
	}

	    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {

	  super.onCreateContextMenu(menu, v, menuInfo);
	 
	  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	  final int position = (int) info.id;
	  
	  // Positions 0 to 3 get no menu items, so those filters cannot be edited, renamed or deleted
	  // from here.
	  if (position < 4){
		  menu.close();
	  }else{
		  
		  ContactFilter filter = filters.get(position);
		  menu.setHeaderTitle(filter.getName());
		  menu.add(Menu.NONE, 6, Menu.NONE, getString(StringResources.edit));
		  menu.add(Menu.NONE, 3, Menu.NONE, getString(StringResources.rename));
		  menu.add(Menu.NONE, 4, Menu.NONE, getString(StringResources.delete));
	  }
	}

	
	 @Override
	 protected Dialog onCreateDialog(int id) {
	     Dialog dialog;
	     AlertDialog.Builder builder = null;
	     // Id 0 offers buy or exit; id 1 offers only OK through UninstallDialogListener. Any other
	     // id yields null.
	     switch(id) {
	         case 0:
	        	builder = new AlertDialog.Builder(this);
	        	builder.setTitle(StringResources.unlicensed_dialog_title)
					.setMessage(StringResources.unlicensed_dialog_body)
					.setPositiveButton(StringResources.buy_button, new BuyButtonListener(this))
					.setNegativeButton(StringResources.cancel, new ExitDialogListener(this));
	             break;
	         case 1:
	        	 builder = new AlertDialog.Builder(this);
	        	 builder.setTitle(StringResources.duplicate_dialog_title)
					.setMessage(StringResources.duplicate_dialog_body)
					.setPositiveButton(StringResources.ok, new UninstallDialogListener(this));
	        
	             break;
	         default:
	             return null;
	     }
	     dialog = builder.create();
	     return dialog;
	 }
	
	
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
			   
	        MenuInflater inflater = getMenuInflater();
		    inflater.inflate(MenuIds.options_cw, menu);
		    
		    
		    // The register item shows only for store builds whose registered preference is true.
		    boolean vis = getPackageName().contains("store") && 
    		prefs.getBoolean(getString(StringResources.registered), false);
		    
		    menu.findItem(ViewIds.register).setVisible(vis);
		    
		   // These items repeat the toolbar buttons of the pre-API-11 layout, so they are hidden
		   // there.
		   if (sdkVersion <11){
			    menu.findItem(ViewIds.callog).setVisible(false);
			    menu.findItem(ViewIds.add).setVisible(false);
			    menu.findItem(ViewIds.help).setVisible(false);
			    
			    MenuItem about = menu.findItem(ViewIds.about);
		        Drawable drawable = about.getIcon();
		        
		        if (drawable instanceof BitmapDrawable)
		        {
		            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

		            float density = getResources().getDisplayMetrics().density;
		            // The about icon is cropped from the top, dropping 3 dip of bottom rows. At
		            // density 1.5 a 48 px icon loses 4.5 px, and the cast truncates 43.5 to 43.
		            float delta = (3 * density); // 3 dip delta
		            int newHeight = (int) (bitmap.getHeight() - delta);
		            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), newHeight);

		            BitmapDrawable newDrawable = new BitmapDrawable(getResources(), result);
		            about.setIcon(newDrawable);
		        }
		       	    
		    }
		    
		    return true;
	}
	
    		
	
	/**
	 * Visibility is recomputed on each opening because registration can change after
	 * onCreateOptionsMenu ran. Any exception is ignored and true is still returned.
	 */
	@Override
    public boolean onMenuOpened(int featureId, Menu menu) {
		
		try{
			boolean vis = getPackageName().contains("store") && 
			prefs.getBoolean(getString(StringResources.registered), false);
			
			menu.findItem(ViewIds.register).setVisible(vis);
		}catch(Exception e){}
		
	    return true;
	}
    
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = true;
		
		// Request codes 2 and 7 bring control back to onActivityResult, which reloads the filters.
		if (item.getItemId() == ViewIds.settings)
		{
			Intent intent = new Intent(CallWeaver.this, SettingsActivity.class);
		  	startActivityForResult(intent, 2);
		}else if(item.getItemId() == ViewIds.import_export){
			Intent intent = new Intent(CallWeaver.this, Backup.class);
		  	startActivityForResult(intent, 7);
		}else if(item.getItemId() == ViewIds.about){
			startActivity(new Intent(this, AboutActivity.class));
		}else if(item.getItemId() == ViewIds.register){
			startActivity(new Intent(this, RegisterActivity.class));
		}else if(item.getItemId() == ViewIds.add){
			Intent intent = new Intent(CallWeaver.this, EditTextPopup.class);
	   		intent.putExtra("TITTLE", getString(StringResources.filter_name));
	   		intent.putExtra("STRING", getString(StringResources.user_filter_summary));
	   		startActivityForResult(intent, 1);
		}else if(item.getItemId() == ViewIds.help){
			Uri uri = Uri.parse("http://help.example/p/callweaver.html");
    		startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}else if(item.getItemId() == ViewIds.callog){
			// Same steps as the call-log toolbar button: clear lost_calls, refresh the
			// notification, then open the call log.
			SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("lost_calls", false);
            editor.commit();
            
            filterDatabase.updateNotification(!(filters.get(0)).isAllowed(), false);
            Intent intent = new Intent(CallWeaver.this, DisplayCallLog.class);
  	  		intent.putExtra("net.allenia.callweaverlib.PHW_LOG", true);
  	  		startActivity(intent);
		}else{
			result = false;
		}
			
		return result;
	}
}
