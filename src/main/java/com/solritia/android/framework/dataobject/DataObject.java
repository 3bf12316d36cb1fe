/*
 * Keeps named variables for one object, plus a NEW or OLD status. Each name maps to a small inner
 * map that holds a DataType, a value and a required flag. Variables are declared through the
 * initVariable overloads or created on demand by setVariable. They are read back one at a time, as
 * a list or as a name-to-value map. allowable() checks only INT and STRING entries against the
 * class of their stored value.
 */
package com.solritia.android.framework.dataobject;

import android.util.Log;

import com.solritia.android.framework.IGHWObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataObject extends IGHWObject implements Serializable
{

	/**
	 * These three keys name the slots of each variable's inner map.
	 */
	private static String DATA_OBJ_DTYPE_KEY = "DATA_OBJ_DTYPE_KEY";
	private static String DATA_OBJ_REQUIRE_KEY = "DATA_OBJ_REQUIRE_KEY";
	private static String DATA_OBJ_VALUE_KEY = "DATA_OBJ_VALUE_KEY";
	public static enum DataType
	{
		STRING, INT, FLOAT, BLOB,
	};
	
	public static enum Status
	{
		NEW, OLD,
	};
	
	public static Status NEW = Status.NEW;
	public static Status OLD = Status.OLD;

	private HashMap<String, HashMap<String, Object>> variables = new HashMap<String, HashMap<String,Object>>();
	private Status objectStatus = NEW;
	
	public DataObject()
	{
	}
	
	
	// variable operations
	public void initVariable(String key, DataType dType)
	{
		// The default value is an empty string, so allowable() skips a freshly declared variable
		// whatever its type.
		initVariable(key, dType, new String());
	}
	public void initVariable(String key, DataType dType, Object value)
	{
		initVariable(key, dType, value, true);
		
	}
	public void initVariable(String key, Object value)
	{
		// The untyped overload declares STRING, so initVariable("age", 5) stores an Integer under
		// STRING and later makes allowable() return false.
		initVariable(key, DataType.STRING, value, true);
	}
	public void initVariable(String key, DataType dType, Object value, boolean require)
	{
		// An existing inner map is reused, so declaring a key again overwrites its type, value and
		// required flag in place.
		HashMap<String, Object> vars = variables.get(key);
		if( vars == null)
			vars = new HashMap<String, Object>();
		
		vars.put( DATA_OBJ_DTYPE_KEY, dType);
		vars.put( DATA_OBJ_VALUE_KEY, value);
		vars.put( DATA_OBJ_REQUIRE_KEY, require);
		
		variables.put(key, vars);
	}

	public boolean allowable()
	{
		ArrayList<String> keySet = new ArrayList(variables.keySet());
		for(String key : keySet)
		{
			Object val = variables.get(key).get(DataObject.DATA_OBJ_VALUE_KEY);
			Object dtype = variables.get(key).get(DataObject.DATA_OBJ_DTYPE_KEY);
			
			// Null values, and values whose toString() is empty, pass under any declared type.
			if(val == null || val.toString().equals(""))
				continue;
			
			// INT accepts any Number, such as a Float or a Long; FLOAT and BLOB values are not
			// checked.
			if( dtype ==  DataType.INT)
			{
				if( ! (val instanceof Number) )
				{
					String msg = String.format("%s : value type not equal Number, Value instance is %s", Thread.currentThread().getStackTrace().toString(), val.getClass().getName());
					Log.e(this.getClass().getName(), msg);
					return false;
				}
			}
			
			if( dtype == DataType.STRING)
			{
				if( ! (val instanceof String) )
				{
					String msg = String.format("%s : value type not equal String, Value instance is %s", Thread.currentThread().getStackTrace().toString(), val.getClass().getName());
					Log.e(this.getClass().getName(), msg);
					return false;
				}
			}
		}
		return true;
	};
	


	/**
	 * @return the status
	 */
	public Status getStatus()
	{
		return objectStatus;
	}
	public List<Object> getValues()
	{
		List<Object> values = new ArrayList<Object>();
		
		// Order follows HashMap iteration, not insertion, so positions need not match any key list
		// given to setVariables.
		ArrayList<HashMap<String, Object>> vars = new ArrayList(variables.values());
		
		for(HashMap<String, Object> var: vars)
		{
			values.add(var.get(DATA_OBJ_VALUE_KEY));
		}
		return values;
	}
	public Object getVariable(String key) 
	{
		HashMap<String, Object> item = variables.get(key);
		
		// An unknown key gives null, but so can a known key whose value was declared as null
		// through initVariable.
		if(item == null)
			return item;
		
		
		return variables.get(key).get(DATA_OBJ_VALUE_KEY);
	}
	public HashMap<String, Object> getVariables()
	{
		HashMap<String, Object> vars = new HashMap<String, Object>();
		
		ArrayList<String> keys = new ArrayList(variables.keySet());
		for(String key: keys)
		{
			// Only values are copied out; types and required flags are dropped.
			vars.put(key, variables.get(key).get(DATA_OBJ_VALUE_KEY));
		}
		
		return vars;
	}
	public void initVariables(HashMap<String, Object> vars)
	{
		for(String key: vars.keySet())
		{
			initVariable(key, vars.get(key));
		}
	}
	public void removeVariable(String key)
	{
		HashMap<String, Object> var = variables.get(key);
		
		if(var == null)
			return;
		
		variables.remove(key);
	}


	/**
	 * @param status the status to set
	 */
	public void setStatus(Status status)
	{
		this.objectStatus = status;
	}

	public void setVariable(String key, Object value) 
	{
		HashMap<String, Object> vars = variables.get(key);
		
		if( vars == null )
		{
			// An unseen key is created as a required STRING, then fetched again so the put below
			// writes into the new inner map.
			initVariable(key, value);
			vars = variables.get(key);
		}

		// setVariable never stores null; it stores an empty string instead.
		if( value == null)
			value = new String();
			
		vars.put(DATA_OBJ_VALUE_KEY, value);
	}
	
	public void setVariables(List<String> keys, List<?> values)
	{
		// On a size mismatch nothing is set; otherwise keys and values are paired by index.
		if( keys.size() != values.size())
		{
			String msg = String.format("%s : key and value count not match", Thread.currentThread().getStackTrace().toString());
			Log.e (this.getClass().toString(), msg);
			return;
		}
		
		for(int i = 0; i < keys.size(); i++ )
		{
			setVariable(keys.get(i), values.get(i));
		}
	}
}
