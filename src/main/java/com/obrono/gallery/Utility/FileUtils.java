package com.obrono.gallery.Utility;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Writes the rest of the stream to the file, replacing it. The stream is left open.
     */
    public static boolean copyToFile(InputStream in, File destination) {
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                IOUtils.copy(in, out);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
