/*
 * Process-wide singleton that maps a database name to one IDatabaseHelper and builds the helper by
 * reflection on first request. helperWithName reads db, path, save and helper from a DataObject
 * and resolves the helper name to a class in this package. It then deploys the database file with
 * DatabaseDeployer and passes the returned file string to the class's String constructor.
 */
package com.solritia.android.framework.database;

import com.solritia.android.framework.dataobject.DataObject;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class DatabaseChooser {
	private static DatabaseChooser instance = new DatabaseChooser();
	
	private HashMap<String, IDatabaseHelper> helpers = new HashMap<String, IDatabaseHelper>();
	
	private DatabaseChooser() {
		
	}
	
	public static DatabaseChooser instance() {
		return instance;
	}
	
	private boolean classExists(String clsName) {
		try {
			Class.forName(clsName);
		} catch (ClassNotFoundException e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * A cached helper is returned before path, save or helper are used, so later objects for the
	 * same db reuse it. Every caught failure returns null and leaves the cache unchanged. A null
	 * or empty helper name throws instead.
	 */
	public IDatabaseHelper helperWithName(DataObject object) {
		String database = (String)object.getVariable("db");
		String path = (String)object.getVariable("path");
		String save = (String)object.getVariable("save"); 
		String helperName = (String)object.getVariable("helper");
		
		// The key is the db value. HashMap accepts a null key, so objects without a db share one
		// helper.
		IDatabaseHelper helper = helpers.get(database);
		if (helper != null) {
			return helper;
		}
		
		try {
			// Example: helper "sqlite" first tries <package>.SqliteHelper, then <package>.Sqlite.
			// Only the first letter is uppercased.
			String clas = String.format("%s.%sHelper", getClass().getPackage().getName(), (helperName.substring(0, 1)).toUpperCase() + helperName.substring(1));
			if (!classExists(clas)) {
				clas = String.format("%s.%s", getClass().getPackage().getName(), (helperName.substring(0, 1)).toUpperCase() + helperName.substring(1));
				if (!classExists(clas)) {
					throw new ClassNotFoundException("helper class not instanceof IDatabaseHelper");
				}
			}
			
			// Deploying happens only after a class is found, so a missing class never deploys a
			// file.
			String file = DatabaseDeployer.deploy(path, save);
			Class<?> cls = Class.forName(clas);
			
			Class<?> []argsClass = new Class[]{String.class};
			// The class needs a constructor taking exactly one String, and without one
			// NoSuchMethodException returns null.
			Constructor<?> cons = cls.getDeclaredConstructor(argsClass);
			Object []args = new Object[]{file};
			Object dbHelper = cons.newInstance(args);

			if (dbHelper instanceof IDatabaseHelper) {
				// Only an IDatabaseHelper is cached, and any other object is handled like a
				// missing class.
				helpers.put(database, (IDatabaseHelper)dbHelper);
				helper = helpers.get(database);
			} else {
				throw new ClassNotFoundException("helper class not instanceof IDatabaseHelper");
			}
			
		} catch (ClassNotFoundException e) {
			System.out.println(e.getMessage());
			return null;
		} catch (InstantiationException e) {
			System.out.println(e.getMessage());
			return null;
		} catch (IllegalAccessException e) {
			System.out.println(e.getMessage());
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		} catch (SecurityException e) {
			return null;
		} catch (InvocationTargetException e) {
			return null;
		} catch (NoSuchMethodException e) {
			return null;
		} catch (DatabaseDeployerException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		
		return helpers.get(database);
	}
}
