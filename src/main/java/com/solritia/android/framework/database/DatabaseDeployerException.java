/*
 * A checked exception that DatabaseDeployer.deploy throws for an unset path or a missing asset.
 */
package com.solritia.android.framework.database;

public class DatabaseDeployerException extends Exception {
	private static final long serialVersionUID = 1L;

	public DatabaseDeployerException(String message) {
		super(message);
	}
}
