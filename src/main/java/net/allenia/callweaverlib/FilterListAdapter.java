/*
 * Builds two-line rows for EditFilter's rule list, reading each rule from the static
 * EditFilter.filters list rather than from the adapter's own items. The row count therefore
 * depends only on what the owner adds to the adapter.
 */
package net.allenia.callweaverlib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class FilterListAdapter extends ArrayAdapter {

    final EditFilter filter;

    public FilterListAdapter (EditFilter filter, Context context) {
        super (context, LayoutIds.list_item);
        this.filter = filter;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        if (convertView == null) {
            convertView = filter.getLayoutInflater().inflate(LayoutIds.list_item, parent, false);
        }
               
        TextView label1 = ((TextView) convertView.findViewById(ViewIds.label1));
        TextView label2 = ((TextView) convertView.findViewById(ViewIds.label2));
           
        // The position is mapped through filter.findItemIndex, so the row order can differ from
        // the order of the static list.
        FilterRule fr = (FilterRule) EditFilter.filters.get(filter.findItemIndex(position));
        
        label1.setEnabled(true);
        label2.setEnabled(true);

        EditFilter.filters.size();
        try {
            label1.setText(fr.getValue());
            // Type 0 shows the rule's own label, and types 1 and 2 show fixed resource strings.
            // Any other type leaves label2 holding whatever text a recycled view already had.
            switch (fr.getType()) {
                case 0: 
                    label2.setText(fr.getLabel());         
                    break;
                case 1: 
                    label2.setText(filter.getString(StringResources.all_con_numbers));         
                    break;
                case 2: 
                    label2.setText(filter.getString(StringResources.all_grp_numbers));         
                    break;
            }
        } catch (Exception e) {
            // Any failure while filling the row is logged as ERROR 601, and the row is still
            // returned.
            filter.db.writeLog("ERROR 601");
        }
           
        return convertView;
    }
}
