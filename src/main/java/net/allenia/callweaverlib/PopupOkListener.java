/*
 * Returns the popup's text to the starting activity as RESULT_OK. The first field goes under
 * STRING, and the second goes under STRING_SECOND only when the popup has a number field, so
 * callers must treat STRING_SECOND as possibly absent.
 */
package net.allenia.callweaverlib;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class PopupOkListener implements View.OnClickListener {
    
    final EditTextPopup popup;
    
    PopupOkListener(EditTextPopup popup) {
        this.popup = popup;
    }
    
    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        i.putExtra("STRING", popup.inputText.getText().toString());
        if (popup.hasNumberField) i.putExtra("STRING_SECOND", popup.numberInput.getText().toString());
        popup.setResult(Activity.RESULT_OK,i);
        popup.finish();
    }   
}
