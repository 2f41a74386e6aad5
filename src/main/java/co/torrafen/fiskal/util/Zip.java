/*
 * Copies each listed file, in list order, into a new zip archive as an entry named by the file's
 * bare name, streaming the bytes through one reused 8 KB buffer.
 */
package co.torrafen.fiskal.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into one zip archive, each under its own name.
 */
public class Zip {

    /**
     * Creates or overwrites zipFile; folder parts are dropped from entry names, so two same-named
     * files produce a duplicate entry, which ZipOutputStream rejects.
     */
    public static File compress(ArrayList<File> files, File zipFile) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // Closed in finally so a read failure still releases the source file.
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            out.close();
        }
        // Returns the same File it was given.
        return zipFile;
    }
}
