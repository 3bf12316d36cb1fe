package com.solritia.android.framework.database;

import android.database.Cursor;
import android.util.Log;

import com.solritia.android.framework.IGHWHandler;
import com.solritia.android.framework.dataobject.DataObject;
import com.solritia.android.framework.dataobject.DataObject.DataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHandler extends IGHWHandler
{
	/**
	 * Connection wrapper chosen in the constructor; every query and write goes through it, and the
	 * delete, insert and update methods return false when it is null.
	 */
	private IDatabaseHelper helper = null;
	private ArrayList<DataObject> schemas = new ArrayList<DataObject>();
	/**
	 * Column name to DataType, filled by setTableName; while it is empty, invincibleSql reads
	 * every column as a string.
	 */
	private HashMap<String, DataType> typeMappings = new HashMap<String, DataType>();
	private String tableName = null;
	private String primaryKey = null;
	
	public DatabaseHandler(DataObject schema)
	{
		helper = DatabaseChooser.instance().helperWithName(schema);
	}
	
	/**
	 * Classifies a declared SQLite type by exact lowercase match: integer-like names plus boolean
	 * and numeric give INT, real, double and float give FLOAT, blob gives BLOB, and anything else
	 * falls back to STRING, so VARCHAR(20) lowercases to varchar(20), matches no entry and becomes
	 * STRING.
	 */
	private DataType sqliteType2DataType(String srcType)
	{
		srcType = srcType.toLowerCase();
		if (
				srcType.equals("integer") ||
				srcType.equals("int")     ||
				srcType.equals("tinyint") ||
				srcType.equals("smallint") ||
				srcType.equals("mediumint") ||
				srcType.equals("bitint") ||
				srcType.equals("unsigned big int") ||
				srcType.equals("int2") ||
				srcType.equals("int8") ||
				srcType.equals("boolean") ||
				srcType.equals("numeric")
			)
		{
			return DataType.INT;
		}
		
		if (
				srcType.equals("real")             ||
				srcType.equals("double")           || 
				srcType.equals("double precision") ||
				srcType.equals("float")
			)
		{
			return DataType.FLOAT;
		}
		
		if (srcType.equals("blob"))
		{
			return DataType.BLOB;
		}
		else
		{
			return DataType.STRING;
		}
	}
	
	/**
	 * A failure is only printed, so the caller cannot tell whether a transaction was opened; pair
	 * this with end() or rollback().
	 */
	public void begin()
	{
		try
		{
			helper.execute("BEGIN;");
		}
		catch(DatabaseHelperException e)
		{
			System.out.println("transaction begin fail.");
		}
	}
		
	/**
	 * A null criteria deletes every row of the table; otherwise the rendered WHERE clause is
	 * appended after a space.
	 */
	public boolean deleteByCriteria(CriteriaElement criteria)
	{
		if (tableName == null || helper == null)
		{
			System.out.println("table name is null");
			return false;
		}
		
		String delete = String.format("DELETE FROM `%s`", tableName);
		
		if (criteria != null)
		{
			delete = delete.concat(String.format(" %s", criteria.renderWhere()));
		}
		
		try
		{
			return helper.execute(delete);
		}
		catch(DatabaseHelperException e)
		{
			System.out.println("fail : " + delete);
		}
		
		return false;
	}
	
	/*
	 * use primaryKey to delete
	 */
	public boolean deleteByDataObject(DataObject object)
	{
		if (tableName == null || helper == null)
		{
			System.out.println("table name is null");
			return false;
		}
		
		// Matches only on the primary key value, quoted as text with single quotes doubled, so a
		// key of O'Neil becomes 'O''Neil'.
		String delete = String.format("DELETE FROM `%s` WHERE `%s` = '%s';", 
				                      this.tableName, 
				                      this.primaryKey, 
				                      String.valueOf(object.getVariable(this.primaryKey)).replace("'", "''"));
		
		try
		{
			if (!helper.execute(delete)) return false;
		}
		catch(DatabaseHelperException e)
		{
			System.out.println("fail : " + delete);
			return false;
		}
		
		return true;
	}
	
	public void end()
	{
		try
		{
			helper.execute("END;");
		}
		catch(DatabaseHelperException e)
		{
			System.out.println("transaction end fail.");
		}
	}
	
	/**
	 * Returns 0 when the cursor has no first row or when any exception is raised, otherwise the
	 * value in column 0.
	 */
	public int getCount(CriteriaElement criteria)
	{
		String query = String.format("SELECT COUNT(*) FROM `%s`", tableName);
		int count = 0;
		
		if (criteria != null)
		{
			query = query.concat(String.format(" %s", criteria.renderWhere()));
		}
		
		try
		{
			Cursor cursor = helper.query(query);
			
			if (!cursor.moveToFirst())
			{
				return 0;
			}
			
			count = cursor.getInt(0);
			
			cursor.close();
		}
		catch(Exception e)
		{
			System.out.println("query count fail");
		}
		
		return count;
	}
	
	/**
	 * Without criteria the query has no ORDER BY; with criteria, orderBy is inserted unquoted, or
	 * rows are sorted by the primary key ascending when one is known, and groupBy is backticked as
	 * a single column name.
	 */
	public ArrayList<DataObject> getDataByCriteria(CriteriaElement criteria)
	{
		String select = String.format("SELECT * FROM `%s`", this.tableName);
		if (criteria != null)
		{
			select = select.concat(criteria.renderWhere());
			
			if (criteria.groupBy != null)
			{
				select = select.concat(String.format(" GROUP BY `%s`", criteria.groupBy));
			}
		
			if (criteria.orderBy != null)
			{
				select = select.concat(String.format(" ORDER BY %s", criteria.orderBy));
			}
			else
			{
				if (this.primaryKey != null)
				{
					select = select.concat(String.format(" ORDER BY `%s` ASC", this.primaryKey));
				}
			}
		}
		
		System.out.println(select);

		return invincibleSql(select);
	}
	
	/**
	 * Returns null unless exactly one row matches, so a missing key and a duplicate key both give
	 * null; numbers are compared as quoted text, e.g. 42 becomes '42'.
	 */
	public DataObject getDataByPrimaryKey(Object key)
	{
		if (key instanceof Number)
		{
			key = key.toString();
		}
		
		String query = String.format("SELECT * FROM `%s` WHERE `%s` = '%s'", 
				                     this.tableName, this.primaryKey, String.valueOf(key).replace("'", "''"));
		
		ArrayList<DataObject> objects = invincibleSql(query);
		
		if (objects == null || objects.size() != 1)
		{
			System.out.println("object count not equal 1");
			return null;
		}
		
		return objects.get(0);
	}
	
	// insert new objects, update existing ones by primary key
	public boolean insertByDataObject(DataObject object)
	{
		if (tableName == null || helper == null)
		{
			System.out.println("table name is null");
			return false;
		}
		
		HashMap<String, Object>variables = object.getVariables();

		String sql = null;
		
		// A NEW object becomes an INSERT that lists every schema column; any other status becomes
		// an UPDATE keyed on the primary key. Values must be Strings or Numbers, because other
		// types fail the String cast.
		if (object.getStatus() == DataObject.Status.NEW)
		{
			String names = new String();
			String vals  = new String();
			
			for (DataObject item : schemas)
			{
				String key = (String)item.getVariable("name");
				Object rawValue = variables.get(key);
				
				if (rawValue instanceof Number)
				{
					rawValue = rawValue.toString(); 
				}
				
				String value = (String)rawValue;
				
				if (value == null) 
				{
					value = "";
				}

				// An empty primary key is sent as NULL so SQLite assigns the rowid: columns
				// id,name with name a and no id give (`id`,`name`) VALUES (NULL,'a'). Other
				// missing columns are written as empty strings, not NULL.
				if (key.equals(this.primaryKey) && value.length() == 0)
				{
					names = names.concat(String.format("`%s`,", key));
					vals  = vals.concat("NULL,");
				}
				else
				{
					System.out.println("te2t" + names);
					names = names.concat(String.format("`%s`,", key));
					vals  = vals.concat(String.format("'%s',", 

								(value).replace("'", "''") 


							));
				}
				
			}
			System.out.println("=====");
			// Drops the trailing comma the loop leaves after the last column.
			if (names.length() > 0)
			{
				names = names.substring(0, names.length() - 1);
			}
			
			if (vals.length() > 0)
			{
				vals = vals.substring(0, vals.length() - 1);
			}

			sql = String.format("INSERT INTO `%s` (%s) VALUES (%s)", 
					            this.tableName, names, vals);
			System.out.println("sql" + sql);
			
		}
		else
		{
			String set = new String();
			String where = null;
			
			for (DataObject item : schemas)
			{
				String key = (String)item.getVariable("name");
				Object rawValue = variables.get(key);
				
				if (rawValue instanceof Number)
				{
					rawValue = rawValue.toString(); 
				}
				
				String value = (String)rawValue;
				
				// Columns absent from the object are left out of SET instead of being blanked.
				if (value == null) continue;
				
				// The primary key value goes into WHERE instead of SET.
				if (key.equals(primaryKey))
				{
					where = String.format("`%s` = '%s'", key, value.replace("'", "''"));
				}
				else
				{
					set = set.concat(String.format("`%s` = '%s',", key, value.replace("'", "''")));
				}
			}
			
			if (set.length() > 0)
			{
				set = set.substring(0, set.length() - 1);
			}
			
			sql = String.format("UPDATE `%s` SET %s WHERE %s;", this.tableName, set, where);
		}
		
		try
		{
			if (!helper.execute(sql)) return false;
			
			// Reads last_insert_rowid right after the INSERT on the same helper and stores it in
			// the primary key, so the object can later be found and updated by key.
			if (object.getStatus() == DataObject.Status.NEW)
			{
				object.setVariable(this.primaryKey, helper.insertedId());
			}
		}
		catch(DatabaseHelperException e)
		{
			System.out.println("fail : " + sql);
			return false;
		}

		return true;
	}
	
	/**
	 * Routes SQL by its first six characters: insert, update or delete go to execute and give an
	 * empty list on success or null on false; anything else is read through a cursor. An empty
	 * result set hits the moveToFirst throw and comes back as an empty list, as do all exceptions;
	 * null also comes back when the helper is missing.
	 */
	public ArrayList<DataObject> invincibleSql(String sql)
	{
		try
		{
			if (this.helper == null)
			{
				Log.e("DataObjectHandler", "helper is null");
				return null;
			}

			ArrayList<DataObject> result = new ArrayList<DataObject>();
			
			// 当SQL是非查询语句，则直接执行

			String keyword = sql.toLowerCase().substring(0, 6);

			if (
				   keyword.equals("insert") ||
				   keyword.equals("update") ||
				   keyword.equals("delete")
			   )
			{
				if (this.helper.execute(sql))
				{
					return result;
				}

				return null;
			}
			// 否则执行查询
			Cursor cursor = helper.query(sql);
			
			if (cursor == null)
			{
				throw new DatabaseHelperException("cursor is null");
			}
			
			
			if (!cursor.moveToFirst())
			{
				throw new DatabaseHelperException("move curosr to first fail");
			}
			
			//生成数据
			for (int i = 0; i < cursor.getCount(); i++)
			{
				DataObject entity = new DataObject();
				
				for (int j = 0; j < cursor.getColumnCount(); j++)
				{
					String name = cursor.getColumnName(j);
					
					if (typeMappings.size() == 0)
					{
						entity.initVariable(name, DataType.STRING, cursor.getString(j));
					}
					else
					{
						// A column with no mapping, such as an aliased or computed one, gets a
						// null type, matches no branch and is left out of the object.
						DataType type = typeMappings.get(name);
						
						if (type == DataType.INT)
						{
							entity.initVariable(name, type, cursor.getInt(j));
						}
						
						if (type == DataType.FLOAT)
						{
							entity.initVariable(name, type, cursor.getFloat(j));
						}
						
						if (type == DataType.BLOB)
						{
							entity.initVariable(name, type, cursor.getBlob(j));
						}
						
						if (type == DataType.STRING)
						{
							entity.initVariable(name, type, cursor.getString(j));
						}
					}
				}
				
				// Marks the row as loaded so insertByDataObject will UPDATE it instead of
				// INSERTing.
				entity.setStatus(DataObject.Status.OLD);
				
				result.add(entity);
				
				cursor.moveToNext();
			}
			
			cursor.close();
			
			return result;
		}
		catch(DatabaseHelperException e)
		{
			System.out.println("query fail, reason = " + e.getMessage());
			return new ArrayList<DataObject>();
		}
		catch(Exception e)
		{
			System.out.println("query fail, reason = " + e.getMessage());
			return new ArrayList<DataObject>();
		}
	}
	
	/**
	 * Closes then reopens the helper; any exception, including the unchecked one open throws,
	 * gives false, and a null helper counts as success.
	 */
	@Override
	public boolean reload()
	{
		try
		{
			if (this.helper != null) {
				this.helper.close();
				this.helper.open();
			}
		}
		catch(Exception e)
		{
			return false;
		}
		
		return true;
	}

	@Override
	public boolean renewable()
	{
		return false;
	}
	
	public void rollback()
	{
		try
		{
			helper.execute("ROLLBACK");
		}
		catch(DatabaseHelperException e)
		{
			System.out.println("transaction rollback fail.");
		}
	}
	
	public void setTableName(String name)
	{
		tableName = name;
		typeMappings.clear();
		
		String pragma = String.format("pragma table_info (`%s`)", tableName);
		
		schemas = invincibleSql(pragma);
		
		for (DataObject schema : schemas)
		{
			String colName = (String)schema.getVariable("name");
			String sqliteType = (String)schema.getVariable("type");
			typeMappings.put(colName, sqliteType2DataType(sqliteType));
			// pk is a string here because typeMappings was cleared above; the value 1 marks the
			// first primary key column.
			if (Integer.parseInt((String)schema.getVariable("pk")) == 1)
			{
				System.out.println(colName + "=" + (String)schema.getVariable("pk") + 
						            "=" + Boolean.valueOf((String)schema.getVariable("pk")));
				primaryKey = colName;
			}
		}
	}
	
	/**
	 * In map iteration order, numbers are written unquoted, strings quoted with single quotes
	 * doubled, and other types skipped; e.g. age=3 and name=O'Neil give `age` = 3,`name` =
	 * 'O''Neil'. A null criteria updates every row.
	 */
	public boolean updateByHashMap(HashMap<String,Object> data, CriteriaElement criteria)
	{
		if (tableName == null || helper == null)
		{
			System.out.println("table name is null");
			return false;
		}
		
		String update = String.format("UPDATE `%s` SET ", tableName);
		
		if (data.isEmpty())
		{
			System.out.println("condition is empty");
			return false;
		}
		
		for (Map.Entry<String, Object> item : data.entrySet())
		{
			//如果是数字
			if (item.getValue() instanceof Number)
			{
				update = update.concat(String.format("`%s` = %s,", 
							         item.getKey(), 
							         item.getValue()));
			}
			// 如果是字符串
			else if (item.getValue() instanceof String)
			{
				update = update.concat(String.format("`%s` = '%s',", 
						                item.getKey(), 
						                ((String)item.getValue()).toString().replace("'", "''")));
			}
		}
		
		// Removes the trailing comma after the last assignment.
		if (update.length() != 0)
		{
			update = update.substring(0, update.length() - 1);
		}
		
		if (criteria != null)
		{
			update = update.concat(" ").concat(criteria.renderWhere());
		}
		
		try
		{
			return helper.execute(update);
		}
		catch(DatabaseHelperException e)
		{
			System.out.println("fail : " + update);
			return false;
		}
	}
}
