/*
 * Plain Preference with no added behaviour; screens find it by key and attach click listeners.
 */
package net.allenia.callweaverlib.config;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class LinkPreference extends Preference {

	public LinkPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
