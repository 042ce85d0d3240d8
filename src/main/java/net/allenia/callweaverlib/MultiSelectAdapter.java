/*
 * Draws each row of a multi-select preference's list. The row text and checked state come from
 * that preference's arrays, indexed by position, and the adapter's own items serve only as a row
 * count. The leading entries get radio icons and the rest get checkbox icons, in phone style or
 * button style.
 */
package net.allenia.callweaverlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class MultiSelectAdapter extends ArrayAdapter {

    /**
     * Reuses the recycled row when one is given, and inflates a new one only when it is null.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        View row = view;
        if (row == null) {
            row = ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(LayoutIds.data_item, viewgroup, false);
        }
        TextView textview = (TextView)row.findViewById(ViewIds.data_text);
        ImageView imageview = (ImageView)row.findViewById(ViewIds.data_icon);
        textview.setText(preference.entries[i]);
        // Example: with multiSelect false and checkboxOnly false, positions 0 and 1 are radios and
        // position 2 onward are checkboxes. checkboxOnly turns every row into a checkbox.
        int radioCount;
        if (preference.multiSelect) {
            radioCount = 1;
        } else {
            radioCount = 2;
        }
        // The leading entries are radio buttons, the rest checkboxes
        if (i < (preference.checkboxOnly ? 0 : radioCount)) {
            if (preference.checked[i]) {
                imageview.setImageResource(DrawableIds.btn_radio_on);
            } else {
                imageview.setImageResource(DrawableIds.btn_radio_off);
            }
        } else {
        // phoneIcons chooses between two checkbox icon sets, and the radio rows are not affected.
        if (preference.phoneIcons) {
            if (preference.checked[i]) {
                imageview.setImageResource(DrawableIds.phn_check_on);
            } else {
                imageview.setImageResource(DrawableIds.phn_check_off);
            }
        } else {
            if (preference.checked[i]) {
                imageview.setImageResource(DrawableIds.btn_check_on);
            } else {
                imageview.setImageResource(DrawableIds.btn_check_off);
            }
        }
    }
        return row;
    }


	/**
	 * Shared with the click listener, which edits the same checked array.
	 */
	final MultiSelectPreference preference;
    public MultiSelectAdapter(MultiSelectPreference multiSelectPreference, Context context) {
        super(context, LayoutIds.data_item);
        preference = multiSelectPreference;
    }
}
