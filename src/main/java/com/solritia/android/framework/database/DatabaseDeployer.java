package com.solritia.android.framework.database;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts a database shipped under /assets (read from the classpath, as Configure reads GHWConfig.ini) into the
 * folder "save" and returns the file's path. A file already there is kept, so its data survive a restart.
 * A relative "save" is taken under java.io.tmpdir (the app's cache folder on Android).
 */
public class DatabaseDeployer {

	public static String deploy(String path, String save) throws DatabaseDeployerException, IOException {
		if (path == null || save == null) {
			throw new DatabaseDeployerException("database path or save not set");
		}

		File dir = new File(save).isAbsolute() ? new File(save) : new File(System.getProperty("java.io.tmpdir"), save);
		File file = new File(dir, new File(path).getName());
		if (file.exists()) {
			return file.getAbsolutePath();
		}

		InputStream input = DatabaseDeployer.class.getResourceAsStream("/assets/" + path);
		if (input == null) {
			throw new DatabaseDeployerException("database " + path + " not found in assets");
		}

		dir.mkdirs();
		OutputStream output = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
		} finally {
			output.close();
			input.close();
		}
		return file.getAbsolutePath();
	}
}
