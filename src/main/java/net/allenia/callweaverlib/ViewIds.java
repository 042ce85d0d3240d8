/*
 * Republishes view ids as public int constants under the same names, so callers can find widgets
 * through this class. Several names, among them icon, list, about, register, edit_text and
 * sets_list, also appear in DrawableIds or LayoutIds with ids of another kind. In each case the
 * class the constant is read from decides which id the name means.
 */
package net.allenia.callweaverlib;

public final class ViewIds {
	 /**
	  * The about_text ids are numbered with gaps (1, 2, 5, 7, 8); each is a separate constant.
	  */
	 public static final int about_icon =net.allenia.callweaverlib.R.id.about_icon;
	 public static final int about_text1 =net.allenia.callweaverlib.R.id.about_text1;
	 public static final int about_text2 =net.allenia.callweaverlib.R.id.about_text2;
	 public static final int about_text5 =net.allenia.callweaverlib.R.id.about_text5;
	 public static final int about_text7 =net.allenia.callweaverlib.R.id.about_text7;
	 public static final int about_text8 =net.allenia.callweaverlib.R.id.about_text8;
	 /**
	  * btn_call_log_divider is declared here and btn_call_log further down; they are separate ids.
	  */
	 public static final int btn_call_log_divider =net.allenia.callweaverlib.R.id.btn_call_log_divider;
	 public static final int data_icon =net.allenia.callweaverlib.R.id.data_icon;
	 public static final int data_text =net.allenia.callweaverlib.R.id.data_text;
	 public static final int icon =net.allenia.callweaverlib.R.id.icon;
	 public static final int label1 =net.allenia.callweaverlib.R.id.label1;
	 public static final int label2 =net.allenia.callweaverlib.R.id.label2;
	 public static final int label3 =net.allenia.callweaverlib.R.id.label3;
	 /**
	  * Here list is a view id, distinct from LayoutIds.list.
	  */
	 public static final int list =net.allenia.callweaverlib.R.id.list;
	 /**
	  * The lock_timer buttons come as an ok and cancel pair.
	  */
	 public static final int lock_timer_button_cancel =net.allenia.callweaverlib.R.id.lock_timer_button_cancel;
	 public static final int lock_timer_button_ok =net.allenia.callweaverlib.R.id.lock_timer_button_ok;
	 /**
	  * The register_ ids are distinct from the plain register id below and from
	  * LayoutIds.register.
	  */
	 public static final int register_button =net.allenia.callweaverlib.R.id.register_button;
	 public static final int register_days =net.allenia.callweaverlib.R.id.register_days;
	 public static final int register_imei =net.allenia.callweaverlib.R.id.register_imei;
	 public static final int register_key =net.allenia.callweaverlib.R.id.register_key;
	 public static final int register_text1 =net.allenia.callweaverlib.R.id.register_text1;
	 public static final int register_text2 =net.allenia.callweaverlib.R.id.register_text2;
	 public static final int register_text3 =net.allenia.callweaverlib.R.id.register_text3;
	 public static final int register_text5 =net.allenia.callweaverlib.R.id.register_text5;
	 public static final int register_textsp =net.allenia.callweaverlib.R.id.register_textsp;
	 public static final int tip_main_line =net.allenia.callweaverlib.R.id.tip_main_line;
	 public static final int title_left_text =net.allenia.callweaverlib.R.id.title_left_text;
	 public static final int title_right_text =net.allenia.callweaverlib.R.id.title_right_text;
	 public static final int txtTest =net.allenia.callweaverlib.R.id.txtTest;
	 /**
	  * about and about_version are separate from the about_text ids above; about is also a layout
	  * name in LayoutIds.
	  */
	 public static final int about =net.allenia.callweaverlib.R.id.about;
	 public static final int about_version =net.allenia.callweaverlib.R.id.about_version;
	 /**
	  * add and btn_add are two different ids despite the shared word.
	  */
	 public static final int add =net.allenia.callweaverlib.R.id.add;
	 public static final int btn_add =net.allenia.callweaverlib.R.id.btn_add;
	 public static final int btn_add_set =net.allenia.callweaverlib.R.id.btn_add_set;
	 public static final int btn_call_log =net.allenia.callweaverlib.R.id.btn_call_log;
	 public static final int btn_cat =net.allenia.callweaverlib.R.id.btn_cat;
	 public static final int btn_cont =net.allenia.callweaverlib.R.id.btn_cont;
	 public static final int btn_help_set =net.allenia.callweaverlib.R.id.btn_help_set;
	 public static final int btn_log =net.allenia.callweaverlib.R.id.btn_log;
	 /**
	  * callog is a different id from btn_call_log.
	  */
	 public static final int callog =net.allenia.callweaverlib.R.id.callog;
	 public static final int edit_number =net.allenia.callweaverlib.R.id.edit_number;
	 public static final int edit_text =net.allenia.callweaverlib.R.id.edit_text;
	 public static final int help =net.allenia.callweaverlib.R.id.help;
	 public static final int import_export =net.allenia.callweaverlib.R.id.import_export;
	 public static final int item_list =net.allenia.callweaverlib.R.id.item_list;
	 public static final int purchase_button =net.allenia.callweaverlib.R.id.purchase_button;
	 public static final int register =net.allenia.callweaverlib.R.id.register;
	 public static final int sbsh_mail =net.allenia.callweaverlib.R.id.sbsh_mail;
	 public static final int sbshlink =net.allenia.callweaverlib.R.id.sbshlink;
	 public static final int settings =net.allenia.callweaverlib.R.id.settings;
	 /**
	  * Here sets_list is a view id; LayoutIds.sets_list is the layout with the same name.
	  */
	 public static final int sets_list =net.allenia.callweaverlib.R.id.sets_list;
	 public static final int text_news =net.allenia.callweaverlib.R.id.text_news;
	 public static final int tip_1 =net.allenia.callweaverlib.R.id.tip_1;
	 public static final int tip_2 =net.allenia.callweaverlib.R.id.tip_2;
	 public static final int title_first =net.allenia.callweaverlib.R.id.title_first;
	 public static final int title_second =net.allenia.callweaverlib.R.id.title_second;
	 public static final int title_text =net.allenia.callweaverlib.R.id.title_text;
	 /**
	  * wellcome_button_ok uses the same spelling as the wellcome layout in LayoutIds.
	  */
	 public static final int wellcome_button_ok =net.allenia.callweaverlib.R.id.wellcome_button_ok;
	/**
	 * This reject_sms is a view id. The "reject_sms" string read in loadCallFilters is a separate
	 * preference key, so renaming one does not affect the other.
	 */
	public static final int reject_sms=net.allenia.callweaverlib.R.id.reject_sms;
}
