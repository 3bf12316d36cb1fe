/*
 * Implements IDatabaseHelper over one Android SQLiteDatabase file opened read-write. execute and
 * query both classify a statement by its first six lowercased characters: only insert, update and
 * delete are accepted by execute, and query refuses those three.
 */
package com.solritia.android.framework.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;

public class SqliteHelper implements IDatabaseHelper
{
	private String filePath = null;
	public SQLiteDatabase handler = null;
	
	/**
	 * The file must already exist, since no database is created here; it is opened at once.
	 */
	public SqliteHelper(String dbFile) throws SqliteHelperException 
	{
		File file = new File(dbFile);
		
		if (!file.exists())
		{
			throw new SqliteHelperException("databse file not found.");
		}
		
		filePath = dbFile;
		
		open();
	}

	@Override
	public void close()
	{
		try
		{
			if (handler != null)
			{
				handler.close();
			}
		}
		catch(Exception e)
		{
			throw new SQLiteException("close database file.");
		}
	}
	
	@Override
	public boolean execute(String sql) throws SqliteHelperException 
	{
		if (handler == null)
		{
			throw new SqliteHelperException("execute: handler is null");
		}
		
		// 在execute不能使用于select
		String keyword = sql.toLowerCase().substring(0, 6);
		
		if (!(
				keyword.equals("insert") ||
				keyword.equals("update") ||
				keyword.equals("delete")
			 ))
		{
			throw new SqliteHelperException("execute: this method can't use for insert or update");
		}
		
		// Only constraint violations become false; other SQLite errors are unchecked and propagate
		// to the caller.
		try
		{
			//执行非返回语句
			handler.execSQL(sql);
		}
		catch(SQLiteConstraintException ex)
		{
			Log.e(this.getClass().getName(), "sql exception : " + sql);
			return false;
		}
		
		return true;
	}

	/**
	 * last_insert_rowid belongs to the connection, so this must run on the same open handler right
	 * after the insert; a reopen in between starts a new connection.
	 */
	@Override
	public int insertedId() throws SqliteHelperException
	{
		//获取id
		Cursor cursor = this.query("SELECT last_insert_rowid();");
		
		if (!cursor.moveToFirst())
		{
			Log.e(this.getClass().getName(), "get inserted Id fail");
		}
		
		if (cursor.getCount() == 0)
		{
	
			Log.e(this.getClass().getName(), "get inserted cursor count fail");
		}
		
		int insertId = cursor.getInt(0);
		
		cursor.close();
		
		return insertId;
	}

	/**
	 * Any failure is rethrown as an unchecked SQLiteException, so callers such as the constructor
	 * and reload do not declare it.
	 */
	@Override
	public void open()
	{
		try
		{
			handler = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE);
			if (handler == null)
			{
				throw new SQLiteException("open database fail.");
			}
		}
		catch(Exception e)
		{
			throw new SQLiteException("open database fail.");
		}
	}
 
	@Override
	public Cursor query(String sql) throws SqliteHelperException
	{
		if (handler == null)
		{
			throw new SqliteHelperException("handler is null");
		}
		
		String keyword = sql.toLowerCase().substring(0, 6);
		
		//query不能用于增，删，改
		if (keyword.equals("insert") || keyword.equals("update") || keyword.equals("delete"))
		{
			throw new SqliteHelperException("this method only use for select");
		}
		
		try
		{
			// A constraint error makes this return null, which invincibleSql turns into an empty
			// list.
			return handler.rawQuery(sql, null);
		}
		catch (SQLiteConstraintException ex)
		{
			Log.e(this.getClass().getName(), "sql exception : " + sql);
		}
		
		return null;
	}
}
