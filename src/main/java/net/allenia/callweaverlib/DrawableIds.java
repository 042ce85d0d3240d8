/*
 * Republishes the library's drawable ids as public int constants with the same names, one per id.
 * Code such as CallWeaverController.updateNotification, which picks notify or notify_lost, refers
 * to icons through this class.
 */
package net.allenia.callweaverlib;

public final class DrawableIds {
		
	 public static final int bar_bkg =net.allenia.callweaverlib.R.drawable.bar_bkg;
	 /**
	  * The check, radio and phn images come in on and off pairs; check and phn also have a
	  * disabled variant of each state.
	  */
	 public static final int btn_check_off =net.allenia.callweaverlib.R.drawable.btn_check_off;
	 public static final int btn_check_off_disabled =net.allenia.callweaverlib.R.drawable.btn_check_off_disabled;
	 public static final int btn_check_on =net.allenia.callweaverlib.R.drawable.btn_check_on;
	 public static final int btn_check_on_disabled =net.allenia.callweaverlib.R.drawable.btn_check_on_disabled;
	 public static final int btn_radio_off =net.allenia.callweaverlib.R.drawable.btn_radio_off;
	 public static final int btn_radio_on =net.allenia.callweaverlib.R.drawable.btn_radio_on;
	 public static final int ic_menu_add =net.allenia.callweaverlib.R.drawable.ic_menu_add;
	 public static final int ic_menu_call =net.allenia.callweaverlib.R.drawable.ic_menu_call;
	 public static final int ic_menu_cc =net.allenia.callweaverlib.R.drawable.ic_menu_cc;
	 public static final int ic_menu_friendslist =net.allenia.callweaverlib.R.drawable.ic_menu_friendslist;
	 public static final int ic_menu_help =net.allenia.callweaverlib.R.drawable.ic_menu_help;
	 /**
	  * Here icon is a drawable id. ViewIds.icon has the same name but holds a view id.
	  */
	 public static final int icon =net.allenia.callweaverlib.R.drawable.icon;
	 /**
	  * updateNotification uses notify_lost when lost calls are flagged and notify otherwise.
	  */
	 public static final int notify =net.allenia.callweaverlib.R.drawable.notify;
	 public static final int notify_lost =net.allenia.callweaverlib.R.drawable.notify_lost;
	 public static final int phn_check_off =net.allenia.callweaverlib.R.drawable.phn_check_off;
	 public static final int phn_check_off_disabled =net.allenia.callweaverlib.R.drawable.phn_check_off_disabled;
	 public static final int phn_check_on =net.allenia.callweaverlib.R.drawable.phn_check_on;
	 public static final int phn_check_on_disabled =net.allenia.callweaverlib.R.drawable.phn_check_on_disabled;
	 public static final int sym_action_email_muted =net.allenia.callweaverlib.R.drawable.sym_action_email_muted;
	 public static final int vert_divider =net.allenia.callweaverlib.R.drawable.vert_divider;
}
