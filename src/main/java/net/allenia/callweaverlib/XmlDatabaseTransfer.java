/*
 * Copies app data between a SQLite database and an XML backup file in the controller's app folder.
 * Export writes the entries listed in sqlite_master, except android_metadata, sqlite_sequence and
 * calls, through an XmlExportWriter as table, row and col elements. Import resets all data, then
 * pulls filter rows, number-rule rows and SMS texts from the file. SMS texts go straight into a
 * CallWeaverDatabase, while filters and rules are collected and inserted afterwards. exportTable
 * reads the database and writer that exportDatabase sets, so it only works inside an export.
 */
package net.allenia.callweaverlib;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlDatabaseTransfer {

	private SQLiteDatabase database;
	private XmlExportWriter writer;
	final Backup backup;
	private String fileName;
	/**
	 * Context given to the ContactFilter, FilterRule and CallWeaverDatabase objects created during
	 * import.
	 */
	private Context context;
	
	public XmlDatabaseTransfer(Backup context, Context newObjectsContext) {
		backup = context;
		fileName="";
		this.context=newObjectsContext;
	}
	
	
	/**
	 * Returns the text of the next col element, "" when it is empty, or "" at the end of the
	 * document or on a parser error. Each call advances the parser, so row fields must be read in
	 * column order.
	 */
	public String readText(XmlPullParser parser) {
		try {
			int eventType = parser.next();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("col")) {
					return parser.nextText();
				}
				eventType = parser.next();
			}
		}
		catch (Exception ex) {
			return "";
		}
		return "";
	}
	
	private void exportTable(String tableName) throws IOException {
		writer.writeTableStart(tableName);
		
		String selectQuery = "select * from " + tableName;
		// Every column is read with getString, so numeric values are exported in their text form.
		Cursor cursor = database.rawQuery(selectQuery,new String[] {});
		
		int columnCount = cursor.getColumnCount();
		
		logDebug("Start exporting table " + tableName);
		// The loop ends once moveToNext brings the position up to the row count; an empty table
		// yields only its table tags.
		cursor.moveToFirst();
        while (cursor.getPosition() < cursor.getCount())
        {
		
			writer.writeRowStart();
				
			// for all current columns
			for (int i=0; i < columnCount; i++) {
				String name = cursor.getColumnName(i);
				String currentValue = cursor.getString(i);
				
				writer.writeColumn(name, currentValue);

			}
	        
	        writer.writeRowEnd();
	        cursor.moveToNext();
        }
        
		cursor.close();
		writer.writeTableEnd();
	}
	
	private void logDebug(String message)
	{
        Log.d("CallWeaver", "DatabaseAssistant" + message);
	}
		
	public void exportDatabase(SQLiteDatabase db, String newFileName) throws Exception {

		fileName = newFileName;
		database = db;
		
		
		// open the file
		try {
			
			// The file is opened without append, so an existing backup of the same name is
			// overwritten.
			File file = new File(this.backup.controller.getAppFolder(),fileName );
			file.createNewFile();
			FileOutputStream outStream = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(outStream);			
			this.writer = new XmlExportWriter(this, bos); 			
		}
		catch(FileNotFoundException ex)
		{
			throw ex;
		}
		catch(IOException ex)
		{
			throw ex;
		}

		try 
		{
			// The database path becomes the name attribute of the root element.
			writer.writeDatabaseStart(database.getPath());
			
			Cursor cursor = database.rawQuery("SELECT * FROM sqlite_master", new String[] {});
			cursor.moveToFirst();
	        while (cursor.getPosition() < cursor.getCount())
	        {
	        	String tableName = cursor.getString(cursor.getColumnIndex("name"));
	        	
	        	// skip these tables
	        	if (! tableName.equals("android_metadata") && ! tableName.equals("sqlite_sequence") && ! tableName.equals("calls")) {
	        		exportTable(tableName);
	        	}
	        	cursor.moveToNext();
	        }
	        cursor.close();
			writer.writeDatabaseEnd();
			writer.close();
		}
		catch(IOException ex)
		{ 
			// On a write failure the stream is closed before the exception is passed on, and the
			// partly written file stays in place.
			writer.close();
			throw ex;
		}
	}
	
	
	public void importDatabase(String fileName) throws Exception {			
		
		// All data is reset before the file is read; if parsing then throws, no filters or rules
		// from the file are inserted, because those are added only after the loop.
		backup.controller.resetAllData();
		backup.controller.loadCallFilters();
		
		ArrayList<ContactFilter> filters=new ArrayList<ContactFilter>();
		ArrayList<FilterRule> rules = backup.controller.loadNumberRules();
		
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();

		try {
			
			File file = new File(this.backup.controller.getAppFolder(),fileName );
			// Creating the file first means a missing name opens as an empty file instead of
			// raising FileNotFoundException.
			file.createNewFile();
			FileInputStream inStream = new FileInputStream(file);

			xpp.setInput(new InputStreamReader(inStream) );
			int eventType = xpp.getEventType();
			
			boolean importfilters=false;
			boolean importnumbers=false;
			boolean importsmstext=false;
			
			// SMS texts go through this connection as they are parsed; if opening it fails, the
			// error is only logged and parsing continues.
			CallWeaverDatabase cwdb = new CallWeaverDatabase(context);
			try {
				cwdb.open();
			} catch (SQLException e) {
				backup.controller.writeLog("ERROR BK3:"+e.getMessage());
			}
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
										
					// The table's first attribute, its name, picks which of the three flags is
					// set; a table with any other name leaves the previous flags as they were.
					if (xpp.getName().equals("table") && xpp.getAttributeValue(0).equals("filters")) {
						importsmstext=false;
						importnumbers=false;
						importfilters=true;
					}
					
					if (xpp.getName().equals("table") && xpp.getAttributeValue(0).equals("numbers")) {
						importsmstext=false;
						importnumbers=true;
						importfilters=false;
					}
					
					if (xpp.getName().equals("table") && xpp.getAttributeValue(0).equals("smstext")) {
						importfilters=false;
						importnumbers=false;
						importsmstext=true;
					}
					
					if (importfilters && xpp.getName().equals("row")) {
						// Filter columns are read in export order: list id, name, mode, allowed,
						// active. The last two become true for any nonzero value, so "1" gives
						// true and "0" gives false.
						ContactFilter f = new ContactFilter(context, -1, "", -1);
						f.setListId(Integer.parseInt(readText(xpp)));
						f.setName(readText(xpp));
						f.setMode(Integer.parseInt(readText(xpp)));
						f.setAllowed(Integer.parseInt(readText(xpp))!=0);
						f.setActive(Integer.parseInt(readText(xpp))!=0);
						filters.add(f);
					}
					
					if (importnumbers && xpp.getName().equals("row")) {
						// Column order is id, value, type, label, group id. The stored id is read
						// and skipped, so each rule is inserted as a new row.
						FilterRule nr = new FilterRule(context, -1, "", -1, -1);
						Integer.parseInt(readText(xpp));
						nr.setValue(readText(xpp));
						nr.setType(Integer.parseInt(readText(xpp)));
						nr.setLabel(readText(xpp));
						nr.setGroupId(Integer.parseInt(readText(xpp)));
						rules.add(nr);
					}
					
					if (importsmstext && xpp.getName().equals("row")) {
						// the stored id column is read and skipped
						Integer.parseInt(readText(xpp));
						// The second column is passed as the text, and the third, parsed as an
						// integer, as the second argument.
						cwdb.insertSmsText(readText(xpp), Integer.parseInt(readText(xpp)));						
					}
					
				}
				eventType = xpp.next();
			}
			cwdb.close();
			inStream.close();
		}
		catch(FileNotFoundException ex)
		{
			throw ex;
		}
		catch(IOException ex)
		{
			throw ex;
		}catch(Exception ex)
		{
			throw ex;
		}
		
		// Only filters with mode 5 are inserted; filters of every other mode from the file are
		// dropped.
		for (ContactFilter f:filters) {
			switch (f.getMode()) {
			case 5: 
				int listId=f.getListId();
				// Rules are moved from the exported list id to the new row id. For example, a rule
				// with group 7 under a filter that gets id 12 is saved with group 12. A rule that is
				// already stored keeps its id, so it is not moved again.
				int newId=backup.controller.insertCallFilter(f);
				for (FilterRule nr:rules) {
					if (nr.getGroupId()==listId && nr.getId()==-1) {
						nr.setGroupId(newId);
						nr.setId(backup.controller.insertNumberRule(nr));
					}
				}
				break;
			default:
				break;
			}
		}		
	}
}
