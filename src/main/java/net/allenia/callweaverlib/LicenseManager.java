/*
 * Decides whether the app counts as registered and how many trial days remain. Builds whose
 * package name contains "store" use a local scheme: a trial start time and version kept in system
 * settings, plus a 16-bit key in a private SQLite table that checkRegistration compares with a
 * hash of an account or device identifier. Other builds start a check through the licensing
 * library's LicenseChecker and report the boolean last saved under the registered preference.
 * registrationHash is static, so every instance shares it.
 */
package net.allenia.callweaverlib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

public class LicenseManager {
    
    SharedPreferences prefs;
    Context appContext;
    
    public LicenseManager () {
        
    }
    
    /**
     * Returns 0 for non-store builds. The first call restarts the trial at the current time and
     * returns 12, and so does the first call after the installed versionCode exceeds the saved
     * one. Otherwise it counts whole elapsed days down from 12; for example, 3.5 days after the
     * start gives 12 - 3 = 9.
     */
    public int getTrialDaysLeft (Context c) {
        
        if (!c.getPackageName().contains("store"))
            return 0;

        long trialDateMill = Settings.System.getLong(c.getContentResolver(), c.getString(StringResources.register_id), 0);
        long trialVersion = Settings.System.getLong(c.getContentResolver(), c.getString(StringResources.register_vr), 1);
        PackageInfo pInfo = new PackageInfo();
        
        try {
            pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // If the package lookup fails, pInfo stays a blank PackageInfo and version is 0, so a
        // version change cannot restart the trial.
        int version = (int) pInfo.versionCode;
        
        if (trialDateMill == 0 || trialVersion < version) {
            trialDateMill = System.currentTimeMillis();
            Settings.System.putLong(c.getContentResolver(), c.getString(StringResources.register_id), trialDateMill);
            Settings.System.putLong(c.getContentResolver(), c.getString(StringResources.register_vr), version);
            return 12;
        }
        
        // 1036800000 ms is 12 × 86,400,000, so only the first twelve days count; on exactly day 12
        // the result is 0. A start time in the future, or one older than that, falls through to 0.
        if (System.currentTimeMillis()-trialDateMill>=0 && System.currentTimeMillis()-trialDateMill<=1036800000)
            return (int) (12-((System.currentTimeMillis()-trialDateMill)/(1000*60*60*24)));

        return 0;
    }
    
    
    /**
     * Passes willStore as false, so this path never writes a new key to the table.
     */
    public boolean isRegistered (Context c, int mode) {      
        return checkRegistration (c, mode, false);
    }
    
    /** mode 0 derives the id from the Google account, mode 1 from the device id. */
    public boolean checkRegistration (Context c, int mode, boolean willStore) {
        boolean stored = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        
        appContext = c;
        
        if (c.getPackageName().contains("store")) {
    
            String deviceId="";
                
            if (mode == 0) {
                Account[] accounts = AccountManager.get(c).getAccountsByType("com.google");
                if (accounts.length >= 1) {
                    deviceId = accounts[0].name;
                }
            }
            
            // Falls back to the telephony device id when mode is 1 or no Google account was found.
            // A null id is replaced by a fixed string so the hash below still has input.
            if (mode == 1 || deviceId.equals("")) {
                TelephonyManager v_TelephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = v_TelephonyManager.getDeviceId();
                if (deviceId==null) deviceId = "123456787654321";
            }
            
            deviceId = deviceId.toUpperCase();
            int deviceIdLen = deviceId.length();
            // Identifiers longer than 10 characters keep only their first and last five; for
            // example, "ABCDEFGHIJKL" becomes "ABCDEHIJKL". Shorter ones are hashed whole.
            if (deviceIdLen>10) {
                deviceId = deviceId.substring(0,5) + deviceId.substring(deviceIdLen-5,deviceIdLen);
            }

            // storeKey with -1 reads the saved key. A -1 result, meaning no row or a read error,
            // is treated like 0, meaning no key yet.
            int realKey = storeKey (c,-1);
                      
            if (realKey==-1) realKey=0;
            registrationHash = 0;

            // Each character code is folded into the hash by multiply and add steps. Int overflow
            // wraps, and only the low 16 bits are used below.
            for (int i=0; i<deviceId.length(); i++) {
                registrationHash += ((int) (deviceId.charAt(i))) * (            29 );
                registrationHash *= ((int) (i%3+           2 ))  * (        1787 );
                registrationHash += i;
            }
            
            // When willStore is set and no key is saved, the low 16 bits of the current hash
            // become the key, which binds the key to this identifier.
            if (realKey==0 && willStore) {
                realKey = registrationHash & 0xFFFF;
                storeKey (c,realKey);
            }
            
            
            boolean googleFailed = false;
            // The nested mode-1 call recomputes the static registrationHash from the device id and
            // overwrites it, so the comparisons below use that hash rather than the account one.
            if (mode==0 && (registrationHash & 0xFFFF) - realKey !=0) {
                googleFailed = isRegistered (c, 1);
            }
    
            // The preference records whether the low 16 bits differ from the saved key. The return
            // value below is true in that same case, or when the nested device-id check returned
            // true.
            editor.putBoolean(c.getString(StringResources.registered), (registrationHash & 0xFFFF) - realKey !=0);
            editor.commit();
    
            if (googleFailed || (registrationHash & 0xFFFF) - realKey !=0) {
                stored = true;
            }

        } else {   
            // The license check answers later through its callback, so this call returns whatever
            // registered value is already stored.
            startLicenseCheck(c);
            stored = prefs.getBoolean(c.getString(StringResources.registered), false);
        }
    
        return stored;
    }
    
    /** Returns the stored key when key is -1, otherwise saves the given key. */
    public int storeKey (Context c, int key) {
        int result = -1;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = c.openOrCreateDatabase("callweaver", Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS " + "data" + " (Key INT(5));");
            cursor = database.rawQuery("SELECT * FROM " + "data", null);
            int keyColumn = cursor.getColumnIndex("Key");
            // The table holds at most one row. Saving updates the existing row or inserts the
            // first one, and -1 can never be saved because it means read. Any exception is
            // swallowed and the method returns -1.
            if (cursor.moveToFirst() && key == -1) {
                result = cursor.getInt(keyColumn);
            } else if (key != -1) {
                if (cursor.moveToFirst()) {
                    database.execSQL("UPDATE data SET Key = " + key + ";");
                } else {
                    database.execSQL("INSERT INTO data (Key) VALUES ( " + key + ");");
                }
            }
        } catch (Exception e) {
            e.getCause();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return result;
    }
    
    /** License Checker */
    private LicenseCheckerCallback licenseCallback;
    private LicenseChecker licenseChecker;

    /**
     * Static, so every LicenseManager and the nested mode-1 check share and reset the same value.
     */
    private static int registrationHash = 0;
    // Placeholder salt; replace with your own random bytes.
    public static final byte[] obfuscationSalt = 
                   new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
                   13, 14, 15, 16, 17, 18, 19 } ;
    
    public void startLicenseCheck (Context c) {
        String deviceId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        /* Initialize callback */
        licenseCallback = new LicenseCallback (this);
        /* Construct the LicenseChecker */
        licenseChecker = new LicenseChecker(
            c, new ServerManagedPolicy(c,
                new AESObfuscator(
                   obfuscationSalt, c.getPackageName() , deviceId)),
                   "YOUR_BASE64_ENCODED_PUBLIC_KEY"
            );
        // The result arrives later through LicenseCallback, which holds this manager.
        licenseChecker.checkAccess(licenseCallback);
    }
}
