/*
 * Updates the preference's checked array when a row is tapped, keeping radio and checkbox rows
 * consistent. It then repopulates the adapter so the rows redraw.
 */
package net.allenia.callweaverlib;

import android.view.View;
import android.widget.AdapterView;

class MultiSelectItemClickListener implements AdapterView.OnItemClickListener {

    MultiSelectItemClickListener(MultiSelectPreference multiSelectPreference) {
        this.preference = multiSelectPreference;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The row id is used as the array index, which for an ArrayAdapter equals the position.
        int index = (int) id;
        boolean checking = !preference.checked[index];
        switch (index) {
            case 0:
                if (!preference.checkboxOnly) {
                    preference.checked[0] = true;
                    // Tapping an unchecked first radio clears every other entry unless
                    // keepOthersOnFirst is set; tapping it again leaves it checked.
                    if (checking && !preference.keepOthersOnFirst) {
                        for (int k = 1; k < preference.checked.length; k++) {
                            preference.checked[k] = false;
                        }
                    }
                    break;
                }
                // falls through when the first entry is a checkbox
            case 1:
                // The second entry is a radio only in single-select mode; there, checking it
                // clears all other entries.
                if (!preference.multiSelect && !preference.checkboxOnly) {
                    preference.checked[1] = true;
                    if (checking) {
                        for (int k = 0; k < preference.checked.length; k++) {
                            if (k != 1) {
                                preference.checked[k] = false;
                            }
                        }
                    }
                    break;
                }
                // falls through when the second entry is a checkbox
            default:
                // Tapping a checkbox unchecks the radio entries, then toggles the tapped entry.
                if (!preference.checkboxOnly) {
                    preference.checked[0] = false;
                }
                int start = 1;
                if (!preference.multiSelect && !preference.checkboxOnly) {
                    preference.checked[1] = false;
                    start = 2;
                }
                preference.checked[index] = checking;
                // Example: multiSelect true and checked [F,T,F]. Tapping 1 unchecks it, no
                // checkbox is left checked, and entry 0 becomes checked, giving [T,F,F].
                if (!checking) {
                    // Fall back to the first entry when no checkbox is left checked
                    boolean anyChecked = false;
                    for (int k = start; k < preference.checked.length; k++) {
                        if (preference.checked[k]) {
                            anyChecked = true;
                        }
                    }
                    if (!anyChecked) {
                        preference.checked[0] = true;
                    }
                }
                break;
        }
        // Refill the adapter so the list redraws its icons
        preference.adapter.clear();
        // One placeholder per entry keeps the row count equal to entries.length, and changing the
        // adapter's data makes the list rebuild its rows.
        for (int k = 0; k < preference.entries.length; k++) {
            preference.adapter.add("");
        }
    }

    final MultiSelectPreference preference;
}
