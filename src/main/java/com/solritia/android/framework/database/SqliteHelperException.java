/*
 * A DatabaseHelperException subtype, so any catch of DatabaseHelperException also catches it.
 */
package com.solritia.android.framework.database;

public class SqliteHelperException extends DatabaseHelperException {
	private static final long serialVersionUID = 1L;

	public SqliteHelperException(String message) {
		super(message);
	}
}
