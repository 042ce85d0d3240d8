/*
 * Routes taps on four buttons of the EditFilter screen to activities started for a result, so each
 * outcome comes back to EditFilter with its request code. The add and call-log buttons share
 * request code 1, the contacts picker uses 2 and the group list uses 3.
 */
package net.allenia.callweaverlib;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

class FilterButtonListener implements View.OnClickListener {
    
    final EditFilter filter;
    
    FilterButtonListener(EditFilter filter) {
        this.filter = filter;
    }
    
    @Override
    public void onClick(View v) {
        
        if (v.getId() == ViewIds.btn_add) {
                Intent addItem = new Intent(filter, EditTextPopup.class);
                addItem.putExtra("TITTLE", filter.getString(StringResources.add_item));
                addItem.putExtra("FIRST" , filter.getString(StringResources.item_name));
                addItem.putExtra("SECOND" , filter.getString(StringResources.item_number));
                filter.startActivityForResult(addItem, 1);
            
        } else if (v.getId() == ViewIds.btn_cont) {         
               
            // Opens the system contacts picker through ACTION_PICK on the Contacts URI, so the
            // result carries a contact URI rather than typed text.
            Intent addContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            filter.startActivityForResult(addContact, 2);
           
        } else if (v.getId() == ViewIds.btn_cat) {
           
                Intent pickGroup = new Intent(filter, DisplayGroupList.class);
                filter.startActivityForResult(pickGroup, 3);
            
        } else if (v.getId() == ViewIds.btn_log) {
           
            Intent addLog = new Intent(filter, DisplayCallLog.class);  
            // Shares request code 1 with the add button, so the receiving code cannot tell the two
            // results apart by request code alone.
            filter.startActivityForResult(addLog, 1);
        }
   }
   
}
