package net.allenia.callweaverlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void mainScreenListsTheBuiltInFilters() {
        CallWeaver activity = Robolectric.buildActivity(CallWeaver.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.sets_list);
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Not in contacts", ((TextView) row.findViewById(R.id.label1)).getText().toString());
        assertTrue(activity.findViewById(R.id.tip_1).getVisibility() == View.VISIBLE);
    }
}
