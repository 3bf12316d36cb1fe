/*
 * Saves and loads images in a folder on external storage (savePath) and in the app cache
 * directory. Files are named by the MD5 hex of their content or of a URL. Save methods return only
 * the file name, which getFilePathByName turns back into a full path. Load methods rebuild that
 * name from the URL. Cache reads go through BitmapHandler's screen-bounded decode, so they need
 * the Context to be an Activity.
 */
package com.solritia.android.framework.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GHWFileHandler {
	/**
	 * Both paths are fixed once, when the class loads.
	 */
	public static final String storagePath = String.format("%s/", Environment.getExternalStorageDirectory());
	public static final String savePath = String.format("%s%s", Environment.getExternalStorageDirectory(), "/younker/");

	/**
	 * The name is the MD5 of the PNG encoding, so identical images map to the same file and the
	 * later save overwrites the earlier one.
	 */
	public static String saveImageByBitmap(Bitmap bitmap) {
		String fileName = MD5.bitmap(bitmap);
		if(fileName == null){
			return null;
		}
		
		return GHWFileHandler.saveImageByBitmap(bitmap,fileName);
	}
	
	public static String saveImageByBitmap(Bitmap bitmap, String fileName) {
		// Only a removed card stops the save. Every other storage state goes on to the write.
		if (Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState())) {
			return null;
		}

		if (!new File(savePath).isDirectory()) {
			new File(savePath).mkdirs();
		}

		String filePath = String.format("%s%s", savePath, fileName);
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			// PNG is lossless, so the quality value 90 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			return fileName;
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	public static Bitmap bitmapByCacheName(Context context, String url) {
		try {
			if (url.length() == 0) {
				return null;
			}

			// Uses the same hashed name as getCacheFilePath and writeToCacheFile, so data written
			// with writeToCacheFile(ctx, out, url) is read back here with the same url.
			String fullPath = context.getCacheDir().getAbsolutePath().concat("/" + MD5.string(url));
			File file = new File(fullPath);

			InputStream inputStream = new FileInputStream(file);

			file.length();

			int length = (int) file.length();

			byte[] b = new byte[length];
			inputStream.read(b);

			// The cast throws ClassCastException for a non-Activity context. Only IOException is
			// caught here, so that exception reaches the caller.
			return BitmapHandler.decodeByteArray((Activity)context,b);
		} catch (IOException e) {
			System.out.println("bitmapByCacheName :: get bitmap fail");
			return null;
		}
	}

	public static Bitmap bitmapByName(String url) {
		try {
			if (url.length() == 0) {
				return null;
			}
			String fileName = url;
			
			// Names starting with "http" in any case are hashed, and anything else is used as the
			// file name directly. A non-empty name shorter than four characters makes substring
			// throw, and that is not caught.
			if(url.substring(0, 4).toUpperCase().equals("HTTP")){
				fileName = MD5.string(url);
			}
			
			String fullPath = String.format("%s%s", savePath, fileName);
			File file = new File(fullPath);

			InputStream inputStream = new FileInputStream(file);

			int length = (int) file.length();

			byte[] b = new byte[length];
			inputStream.read(b);

			// Decodes at full size, with no screen-based sampling, unlike bitmapByCacheName.
			return BitmapFactory.decodeByteArray(b, 0, length);

		} catch (IOException e) {
			System.out.println("bitmapByName :: get bitmap fail");
			return null;
		}
	}

	public static boolean deleteByName(String fileName) {
		String fullPath = String.format("%s%s", savePath, fileName);
		File file = new File(fullPath);
		if(file.exists()){
			file.delete();
		}
		
		// Returns true whether or not a file existed or was deleted.
		return true;
	}
	
	public static String fileNameByUrl(String url) {
		return MD5.string(url);
	}

	public static String getCacheFilePath(Context context, String url) {
		return context.getCacheDir().getAbsolutePath().concat("/" + MD5.string(url));
	}

	public static String getFilePathByName(String fileName) {
		return String.format("%s%s", savePath, fileName);
	}

	public static String saveImageByImage(ImageView imageView,String fileName) {
		return saveImageByBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap(),fileName);
	}

	public static String saveImageByImageView(ImageView imageView) {
		// Assumes the view's drawable is a BitmapDrawable, or the cast throws.
		String fileName = MD5.bitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap());
		if(fileName == null){
			return null;
		}
		
		return saveImageByImage(imageView,fileName);
	}

	public static String saveImageByStream(InputStream in) {
		try {
			if (Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState())) {
				System.out.println("saveImageByImageView :: no sd card found");
				return null;
			}

			// the MD5 pass consumes and closes the stream, so buffer it first
			byte[] data = Functions.inputStream2ByteArray(in);
			// A failed read yields null data, which skips hashing and ends in the null-name return
			// below.
			String fileName = data == null ? null : MD5.inputStream(new ByteArrayInputStream(data));
			if(fileName == null){
				System.out.println("saveImageByImageView :: md5 inputstream fail");
				return null;
			}
			
			if (!new File(savePath).isDirectory()) {
				new File(savePath).mkdirs();
			}

			String filePath = String.format("%s%s", savePath, fileName);
			OutputStream output = new FileOutputStream(filePath);
			InputStream source = new ByteArrayInputStream(data);
			byte[] buffer = new byte[1024];
			int len;
			// Copies the buffered bytes, so the file holds exactly the bytes that were hashed to
			// name it.
			while ((len = source.read(buffer)) > 0) {
				output.write(buffer, 0, len);
			}
			output.close();
			
			return fileName;
		} catch (Exception e) {
			System.out.println("saveImageByImageView :: save inputstream file fail");
			return null;
		}
	}

	public static boolean wiriteToFile(ByteArrayOutputStream byteArrayOutputStream,String filePath){
		try{
			// Writes to filePath as given. writeToCacheFile instead hashes the name and writes
			// into the cache directory.
			byteArrayOutputStream.writeTo(new FileOutputStream(filePath));
			return true;
		}catch(IOException e){
			return false;
		}
	}
	
	public static boolean writeToCacheFile(Context context,ByteArrayOutputStream byteArrayOutputStream,String fileName){
		try{
			String path = context.getCacheDir().getAbsolutePath().concat("/" + MD5.string(fileName));
			byteArrayOutputStream.writeTo(new FileOutputStream(path));
			return true;
		}catch(IOException e){
			return false;
		}
	}
}
