package net.allenia.callweaverlib;

/**
 * Holds the library's xml resource ids.
 *
 */
public final class XmlResources {
	/**
	 * Mirrors the R.xml ids, as StringResources does for strings.
	 */
	public static final int backup =  R.xml.backup;
	public static final int settings =  R.xml.settings;
}
