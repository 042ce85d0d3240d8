/*
 * Copies a check box state onto the edited filter's active flag and saves the filter through the
 * shared database helper at once, so no separate save step is needed.
 */
package net.allenia.callweaverlib;

import android.widget.CompoundButton;

class FilterCheckListener implements CompoundButton.OnCheckedChangeListener {
    
    final EditFilter filter;
    
    FilterCheckListener(EditFilter filter) {
        this.filter = filter;
    }
        
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        filter.filter.setActive(isChecked);
        filter.db.saveCallFilter(filter.filter);
    } 
}
