/*
 * Pairs a ContentResolver with a File so the file can be written through openOutputStream on the
 * resolver, wrapped as a file-scheme Uri. The caller owns the returned stream and must close it.
 */
package prirelor.gmmp.util;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;
import java.io.OutputStream;

/**
 * Writes a file through the content resolver, for when it cannot be opened directly.
 */
public class ContentFileOutput {
    private final ContentResolver resolver;
    private final File file;

    public ContentFileOutput(ContentResolver resolver, File file) {
        this.resolver = resolver;
        this.file = file;
    }

    /**
     * The stream truncates the file; null when it cannot be opened.
     */
    public OutputStream getOutputStream() {
        try {
            // "rwt" opens the file for reading and writing and truncates it, so no old bytes
            // remain past the new end.
            return resolver.openOutputStream(Uri.fromFile(file), "rwt");
        } catch (Exception e) {
            // Any exception, such as FileNotFoundException or SecurityException, is logged and
            // turned into null, so callers must check for null.
            Logger.logException("ContentFileOutput", e);
            return null;
        }
    }
}
