/*
 * Each field copies the R.string id of the same name when the class is loaded. That gives library
 * code one fixed place to get ids for getString, setText and toasts.
 */
package net.allenia.callweaverlib;

/**
 * Holds the library's string resource ids.
 *
 */
public final class StringResources {
	/**
	 * Every value is an int resource id, not text; the caller resolves it with a Context, as in
	 * getString(StringResources.registered).
	 */
	public static final int app_name = R.string.app_name;
	public static final int registration_key  = R.string.registration_key; 
	public static final int register_trial_pre  = R.string.register_trial_pre; 
	public static final int register_trial_post  = R.string.register_trial_post;
	public static final int register_obtain = R.string.register_obtain;
	public static final int expired = R.string.expired;
	public static final int register_purchase = R.string.register_purchase;
	public static final int s_1 = R.string.s_1;
	public static final int automatic = R.string.automatic;

	public static final int app_name_short = R.string.app_name_short;
	public static final int app_site = R.string.app_site;
	public static final int app_mail_address = R.string.app_mail_address;
	public static final int app_copyright = R.string.app_copyright;
	public static final int register_id = R.string.register_id;
	/**
	 * LicenseCallback resolves this id with getString and uses the resulting text as a
	 * SharedPreferences key for a boolean flag.
	 */
	public static final int registered = R.string.registered;
	public static final int register_vr = R.string.register_vr;
	public static final int register_ft = R.string.register_ft;
	public static final int about_callweaver = R.string.about_callweaver;
	public static final int about = R.string.about;
	public static final int import_export = R.string.import_export;
	public static final int send_sms = R.string.send_sms;
	public static final int sms_text = R.string.sms_text;
	public static final int sms_text_edit = R.string.sms_text_edit;
	public static final int reject_sms_summary = R.string.reject_sms_summary;
	public static final int reject_mute = R.string.reject_mute;
	public static final int reject_end = R.string.reject_end;
	public static final int taskbar_icon = R.string.taskbar_icon;
	public static final int taskbar_icon_summary = R.string.taskbar_icon_summary;
	public static final int log_mode = R.string.log_mode;
	public static final int log_mode_summary = R.string.log_mode_summary;
	public static final int mail_log = R.string.mail_log;
	public static final int clear_log = R.string.clear_log;
	public static final int title_main = R.string.title_main;
	public static final int all_callers = R.string.all_callers;
	public static final int all_callers_summary = R.string.all_callers_summary;
	public static final int user_filter_summary = R.string.user_filter_summary;
	public static final int contact_caller = R.string.contact_caller;
	public static final int contact_caller_summary = R.string.contact_caller_summary;
	public static final int non_contact_caller = R.string.non_contact_caller;
	public static final int non_contact_caller_summary = R.string.non_contact_caller_summary;
	public static final int unidentified_caller = R.string.unidentified_caller;
	public static final int unidentified_caller_summary = R.string.unidentified_caller_summary;
	/**
	 * StringSelectAddClickListener switches the add/ok button between this label and add.
	 */
	public static final int ok = R.string.ok;
	public static final int cancel = R.string.cancel;
	public static final int filter_name = R.string.filter_name;
	public static final int edit = R.string.edit;
	public static final int delete = R.string.delete;
	public static final int rename = R.string.rename;
	public static final int item_name = R.string.item_name;
	public static final int rename_item =  R.string.rename_item;
	public static final int delete_item = R.string.delete_item;
	public static final int add_item = R.string.add_item;
	public static final int item_number = R.string.item_number;
	public static final int error_add_item = R.string.error_add_item;
	public static final int all_grp_numbers = R.string.all_grp_numbers;
	public static final int all_con_numbers = R.string.all_con_numbers;
	
	
	public static final int bill_err = R.string.bill_err;
	public static final int bill_err_text = R.string.bill_err_text;
	
	
	
	
	public static final int backup = R.string.backup;
	public static final int backuptitle = R.string.backuptitle;
	public static final int backupremove = R.string.backupremove;
	public static final int deletetitle = R.string.deletetitle;
	public static final int restore = R.string.restore;
	public static final int restoretitle = R.string.restoretitle;
	public static final int notify_text = R.string.notify_text;
	public static final int deletedone = R.string.deletedone;
	
	public static final int backup_done = R.string.backup_done;
	public static final int backup_fail = R.string.backup_fail;
	public static final int duplicate_dialog_body = R.string.duplicate_dialog_body;
	public static final int duplicate_dialog_title = R.string.duplicate_dialog_title;
	public static final int register_upgrade_version_complete_title = R.string.register_upgrade_version_complete_title;
	public static final int buy_button = R.string.buy_button;
	public static final int restore_done = R.string.restore_done;
	public static final int restore_fail = R.string.restore_fail;
	
	
	public static final int unlicensed_dialog_title = R.string.unlicensed_dialog_title;
	public static final int unlicensed_dialog_body = R.string.unlicensed_dialog_body;

	public static final int all = R.string.all;
	
	public static final int register = R.string.register;
	public static final int register_ok = R.string.register_ok;
	public static final int register_ok_title = R.string.register_ok_title;
	public static final int register_ko = R.string.register_ko;
	public static final int register_ko_title = R.string.register_ko_title;
	
	public static final int expired_short = R.string.expired_short;
	
	public static final int oktext = R.string.oktext;
	public static final int new_features = R.string.new_features;
	
	/**
	 * CallLogClearListener shows this text in a short toast after the call log is emptied.
	 */
	public static final int no_call_log = R.string.no_call_log;
	public static final int reject_answer = R.string.reject_answer;
	public static final int app_mail = R.string.app_mail;
	public static final int facebook = R.string.facebook;
	public static final int twitter = R.string.twitter;
	public static final int general_settings = R.string.general_settings;
	public static final int app_visit = R.string.app_visit;
	public static final int version = R.string.version;
	public static final int call_log = R.string.call_log;
	public static final int show_tips = R.string.show_tips;
	public static final int tip_1 = R.string.tip_1;
	public static final int tip_2 = R.string.tip_2;
	public static final int mute_noti = R.string.mute_noti;
	public static final int mute_noti_summary = R.string.mute_noti_summary;
	public static final int application_error = R.string.application_error;
	public static final int reject_sms = R.string.reject_sms;
	
	
	
	public static final int enable = R.string.enable;
	public static final int disable = R.string.disable;
	
	public static final int reject_type = R.string.reject_type;
	
	
	/**
	 * StringSelectAddClickListener compares the button text with this string to decide whether a
	 * click opens the input field or saves it.
	 */
	public static final int add = R.string.add;
	
	public static final int contact_groups = R.string.contact_groups;
	
	public static final int edit_text = R.string.edit_text;
	public static final int add_filter = R.string.add_filter;
	public static final int add_filter_summary = R.string.add_filter_summary;
	
	public static final int settings = R.string.settings;
	
	public static final int send_sms_summary = R.string.send_sms_summary;

	public static final int sms_text1 = R.string.sms_text1;
	public static final int sms_text2 = R.string.sms_text2;
	public static final int tip_3 = R.string.tip_3;
	public static final int help = R.string.help;
	
	


}
