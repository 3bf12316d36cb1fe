/*
 * Small helpers: checking whether a class can be loaded by name, converting dp to pixels, reading
 * a whole stream into a byte array, and reading an int static field by name through reflection.
 */
package com.solritia.android.framework.utility;

import android.content.Context;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class Functions {
    
    public static boolean classExists(String name) {
        boolean result = false;
            
        try {
           Class.forName(name);
           result = true;
        }
        catch (ClassNotFoundException e) {
           result = false;
        }
        
        return result;
     }
    
    public static int dp2Px(Context ctx, int dpValue) {
        // The cast truncates rather than rounds. At density 1.5, 3 dp gives 4.5, which becomes 4
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, ctx.getResources().getDisplayMetrics()); 
    }
    
    public static byte[] inputStream2ByteArray(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // Reads in 4 KB chunks until end of stream. The method does not close the stream, so
            // the caller still owns it.
            byte[] buffer = new byte[1024 * 4];
            int n = 0;
            while ((n = in.read(buffer,0,buffer.length)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return out.toByteArray();
        } catch (IOException e){
            System.out.println("inputStream2ByteArray convert fail");
            return null;
        }
    }
    
    public static int string2ResId(String resName,Class<?> res) {
        try {
             Field r = res.getDeclaredField(resName);
             // For a static field, get ignores its object argument. A missing, non-static or
             // non-int field throws, and the catch turns that into -1.
             return r.getInt(r);          
        } 
        catch (Exception e) {
             return -1;
        }
    }
}
