/*
 * Builds one DatabaseHandler per table and view in a database described by a string map with keys
 * db, path, helper, type and save. A first handler, never given a table name, only lists
 * sqlite_master; each listed name then gets its own handler built from the same schema, tagged
 * with an identify string and bound through setTableName, which loads that table's columns.
 */
package com.solritia.android.framework.database;

import com.solritia.android.framework.IGHWHandler;
import com.solritia.android.framework.IHandlerGenerator;
import com.solritia.android.framework.dataobject.DataObject;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseHandlerGenerator implements IHandlerGenerator
{

	@Override
	public ArrayList<IGHWHandler> generator(HashMap<String, String> data)
	{
		String dbName = data.get("db");
		String path   = data.get("path");
		String helper = data.get("helper");
		String type   = data.get("type");
		String savePath = data.get("save");
		
		// Missing keys are only reported; construction continues with null values.
		if (dbName == null || path == null || helper == null || type ==null || savePath == null)
			System.out.println("one of the (dbName & dbPath & dbHelper & dbType & dbSavePath) not set");
		
		DataObject dbSchema = new DataObject();
		
		dbSchema.initVariable("db", dbName);
		dbSchema.initVariable("path", path);
		dbSchema.initVariable("helper", helper);
		dbSchema.initVariable("type", type);
		dbSchema.initVariable("save", savePath);
		
		DatabaseHandler helperHandler = new DatabaseHandler(dbSchema);
		
		ArrayList<DataObject> tabs = helperHandler.invincibleSql(
				"select * from sqlite_master where ( type = 'table' or type = 'view' )");
		
		String identify = null;
		String tab = null;
		
		ArrayList<IGHWHandler> handlers = new ArrayList<IGHWHandler>();
		
		for (DataObject item : tabs)
		{
			tab = (String)item.getVariable("name");
		
			// For db app and table user the identify is ghw.db.app.user.
			identify = String.format("ghw.db.%s.%s", dbName, tab);
			
			DatabaseHandler handler = new DatabaseHandler(dbSchema);
			
			handler.setIdentify(identify);
			handler.setTableName(tab);
			
			handlers.add(handler);
		}
		
		return handlers;
	}

}
