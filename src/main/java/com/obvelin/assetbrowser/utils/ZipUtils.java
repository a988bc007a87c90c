/*
 * Unpacks a zip archive into a folder with java.util.zip, streaming each entry through one reused
 * buffer.
 */
package com.obvelin.assetbrowser.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Extracts every entry of the zip (an APK) into destDir, keeping its folders.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        InputStream in = new FileInputStream(zipPath);
        try {
            ZipInputStream zis = new ZipInputStream(in);
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            // getNextEntry moves the stream to that entry's data, so the inner loop reads only
            // this entry until read returns -1.
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file's folders may come later in the archive, or not at all, so they are made
                // first.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int read;
                    while ((read = zis.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    // Each output file is closed even when a read or write fails; the outer
                    // finally does the same for the archive.
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
