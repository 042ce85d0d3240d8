/*
 * Closes the EditTextPopup without setting a result, so the caller receives RESULT_CANCELED and no
 * extras.
 */
package net.allenia.callweaverlib;

import android.view.View;

class PopupCancelListener implements View.OnClickListener {
    
    final EditTextPopup popup;
    
    PopupCancelListener(EditTextPopup popup) {
        this.popup = popup;
    }
    
    @Override
    public void onClick(View v) {
        popup.finish();
    }
}
