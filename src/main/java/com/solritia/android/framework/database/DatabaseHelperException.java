/*
 * A checked exception that carries only a message; SqliteHelperException extends it.
 */
package com.solritia.android.framework.database;

public class DatabaseHelperException extends Exception {
	private static final long serialVersionUID = 1L;

	public DatabaseHelperException(String message) {
		super(message);
	}
}
