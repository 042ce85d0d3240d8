/*
 * Writes the XML backup format as raw strings to a buffered stream. Each opening or closing tag of
 * the database, table and row elements gets its own call, and each col element is written in one
 * call. Every string is turned into bytes with the platform default charset, and every write
 * method passes IOException on to the caller.
 */
package net.allenia.callweaverlib;

import java.io.BufferedOutputStream;
import java.io.IOException;

class XmlExportWriter {
	final XmlDatabaseTransfer owner;
	
	private BufferedOutputStream stream;
	
	public XmlExportWriter(XmlDatabaseTransfer context, BufferedOutputStream bos)
	{
		owner = context;
		stream = bos;
	}
	
	/**
	 * Closing the buffered stream flushes its pending bytes, so close must be called for the file
	 * to be complete.
	 */
	public void close() throws IOException
	{
		try {
			if (stream != null)
			{
				stream.close();
			}
		} catch (IOException ex) {
			throw ex;
		}
	}
	
	public void writeDatabaseStart(String databaseName) throws IOException {
		try {
			String val = "<export-database name='" + databaseName + "'>";
			stream.write(val.getBytes());
		} catch (IOException ex) {
			throw ex;
		}
	}
	
	public void writeColumn(String name, String value) throws IOException
	{
		try {
			// Only the value is escaped. A null value comes back from escapeText as null, and
			// string concatenation writes it as the four letters null.
			String val = "<col name='" + name + "'>" + escapeText(value) + "</col>";
			stream.write(val.getBytes());
		} catch (IOException ex) {
			throw ex;
		}
		
	}
	
	// escapes markup characters so stored values keep the XML readable on import
	private static String escapeText(String text)
	{
		if (text == null) return null;
		// "&" is replaced first so the "&" inside "&lt;" and "&gt;" is not escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	public void writeDatabaseEnd() throws IOException
	{
		try {
			stream.write("</export-database>".getBytes());
		} catch (IOException ex) {
			throw ex;
		}
	}
	
	public void writeTableStart(String name) throws IOException {
		try {
			String val = "<table name='" + name + "'>";
			stream.write(val.getBytes());
		} catch (IOException ex) {
			throw ex;
		}
	}
	
	public void writeTableEnd() throws IOException
	{
		try {
			stream.write("</table>".getBytes());
		} catch (IOException ex) {
			throw ex;
		}
	}
	
	public void writeRowStart() throws IOException
	{
		try {
			stream.write("<row>".getBytes());
		} catch (IOException ex) {
			throw ex;
		}
	}
	
	public void writeRowEnd() throws IOException
	{
		try {
			stream.write("</row>".getBytes());
		} catch (IOException ex) {
			throw ex;
		}
	}
	
}
