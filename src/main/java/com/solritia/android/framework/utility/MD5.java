/*
 * Computes MD5 digests of a bitmap, a file, a stream or a string and returns them as 32-character
 * lowercase hex. Every failure becomes null. The three stream-based methods share
 * getChecksumWithStream, which reads the stream to its end and closes it.
 */
package com.solritia.android.framework.utility;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    public static String bitmap(Bitmap bitmap) {
        String md5sum = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Hashes the PNG encoding at quality 100, so bitmaps with the same pixels produce the same
        // hash.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] buffer = baos.toByteArray();

        ByteArrayInputStream baip = new ByteArrayInputStream(buffer);

        try {
            byte[] data = getChecksumWithStream(baip);

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < data.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two with
                // any leading zero. For example, 0x0A becomes "10a", which gives "0a".
                hexString.append(Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1));
            }

            md5sum = hexString.toString();
        } catch (Exception e) {
            md5sum = null;
        }

        return md5sum;
    }

    public static String file(String filePath) {
        String md5sum = null;

        try {
            
            InputStream inputStream = new FileInputStream(filePath);
            byte[] data = getChecksumWithStream(inputStream);

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < data.length; i++) {
                hexString.append(Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1));
            }

            md5sum = hexString.toString();
        } catch (Exception e) {
            md5sum = null;
        }

        return md5sum;
    }

    /**
     * Reads 1 KB chunks until read returns -1, skipping zero-length reads. The stream is closed
     * afterwards, so a caller that needs the bytes again must buffer them first, as
     * saveImageByStream does.
     */
    private static byte[] getChecksumWithStream(InputStream is) throws IOException, NoSuchAlgorithmException {
        byte[] buf = new byte[1024];
        int len;

        MessageDigest md5 = MessageDigest.getInstance("MD5");

        while (true) {
            len = is.read(buf);
            if (len > 0) {
                md5.update(buf, 0, len);
            }

            if (len == -1) {
                break;
            }

        }
        is.close();

        return md5.digest();
    }

    public static String inputStream(InputStream inputStream) {
        String md5sum = null;
        try {
            byte[] data = getChecksumWithStream(inputStream);

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < data.length; i++) {
                hexString.append(Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1));
            }

            md5sum = hexString.toString();
        } catch (Exception e) {
            md5sum = null;
        }

        return md5sum;
    }

    public static String string(String string) {

        try {
            // Encoding as UTF-8 makes the digest independent of the platform's default charset.
            byte[] data = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < data.length; i++) {
                hexString.append(Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1));
            }

            return hexString.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
