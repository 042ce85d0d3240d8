/*
 * Republishes the two menu ids as public constants; options_ef shares its name with a layout id in
 * LayoutIds.
 */
package net.allenia.callweaverlib;

public final class MenuIds {
	 public static final int options_cw =net.allenia.callweaverlib.R.menu.options_cw;
	 public static final int options_ef =net.allenia.callweaverlib.R.menu.options_ef;
}
