/*
 * Static helpers that copy files and streams, read a whole file or stream into memory, write a
 * byte array to a file, and encode a Bitmap as PNG bytes. Each call is independent and no state is
 * kept between calls.
 */
package cn.galbelor.gifgif.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {


    /**
     * Copies in 1 KB chunks. Try-with-resources closes both streams even if a read or write
     * throws, and an existing destination is overwritten.
     */
    public static void copyFile(String srcFileName, String destFileName) throws IOException {
        try (FileInputStream is = new FileInputStream(srcFileName);
             FileOutputStream os = new FileOutputStream(destFileName)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            os.flush();
        }
    }




    /**
     * Replaces any existing content of fileName with the given bytes.
     */
    public static void writeBytes(String fileName, byte[] bytes) throws IOException {
        FileOutputStream os = new FileOutputStream(fileName);
        os.write(bytes);
        os.flush();
        os.close();
    }

    public static byte[] readFileBytes(String fileName) throws Exception{
        FileInputStream is = new FileInputStream(fileName);
        // The stream opened here is closed by readStreamBytes once it has read to the end.
        return readStreamBytes(is);
    }

    /**
     * Collects the whole stream in memory and closes it after reaching the end. An IOException
     * partway through is printed, not thrown, and the bytes read up to that point are returned.
     */
    public static byte[] readStreamBytes(InputStream is) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n = 0;
        try {
            try {
                while (-1 != (n = is.read(buffer))) {
                    output.write(buffer, 0, n);
                }
                output.flush();
                output.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            buffer = output.toByteArray();
        } catch (Exception e) {
            System.gc();
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Streams through an 8 KB buffer and closes both streams on success. Any exception is only
     * printed, so the caller cannot tell a failed copy from a good one.
     */
    public static void copyStreamToFile(InputStream sourceStream, File target) {
        try {
            OutputStream out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int len;
            while ((len = sourceStream.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
            sourceStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        baos.flush();
        baos.close();
        return baos.toByteArray();
    }

}
