/*
 * Connection contract: query reads into a Cursor, execute runs writes, insertedId returns the last
 * new row id, and open and close manage the connection.
 */
package com.solritia.android.framework.database;

import android.database.Cursor;

public interface IDatabaseHelper
{
	public Cursor query(String sql) throws SqliteHelperException;
	public boolean execute(String sql) throws SqliteHelperException;
	public int insertedId() throws SqliteHelperException;
	public void open();
	public void close();
}
