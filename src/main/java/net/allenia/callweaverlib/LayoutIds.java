/*
 * Republishes the library's layout ids as public int constants under the same names, so callers
 * can refer to layouts through this class.
 */
package net.allenia.callweaverlib;

public final class LayoutIds {
	
	 public static final int about =net.allenia.callweaverlib.R.layout.about;
	 public static final int custom_title =net.allenia.callweaverlib.R.layout.custom_title;
	 public static final int data_item =net.allenia.callweaverlib.R.layout.data_item;
	 public static final int edit_filter =net.allenia.callweaverlib.R.layout.edit_filter;
	 /**
	  * edit_filter and edit_filter_11up are separate layouts; the caller decides which one to use.
	  */
	 public static final int edit_filter_11up =net.allenia.callweaverlib.R.layout.edit_filter_11up;
	 public static final int edit_text =net.allenia.callweaverlib.R.layout.edit_text;
	 public static final int empty =net.allenia.callweaverlib.R.layout.empty;
	 public static final int list =net.allenia.callweaverlib.R.layout.list;
	 public static final int list_item =net.allenia.callweaverlib.R.layout.list_item;
	 public static final int list_item_white =net.allenia.callweaverlib.R.layout.list_item_white;
	 /**
	  * options_ef also appears in MenuIds, where it holds a menu id.
	  */
	 public static final int options_ef =net.allenia.callweaverlib.R.layout.options_ef;
	 public static final int register =net.allenia.callweaverlib.R.layout.register;
	 /**
	  * about, list, register, edit_text and sets_list also exist in ViewIds with view ids, so the
	  * owning class decides which id a name means.
	  */
	 public static final int sets_list =net.allenia.callweaverlib.R.layout.sets_list;
	 public static final int sets_list_11up =net.allenia.callweaverlib.R.layout.sets_list_11up;
	 public static final int wellcome =net.allenia.callweaverlib.R.layout.wellcome;
	
}
