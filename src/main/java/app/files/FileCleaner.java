/*
 * Manages a folder whose files begin with a 4-byte version number. listFiles returns the folder's
 * contents, readVersion reads the number a file begins with, and deleteFile removes a file. A
 * VersionSource supplies a version number.
 */
package app.files;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** A folder of files that start with the version that wrote them. */
public final class FileCleaner {
    public interface VersionSource {
        int getVersion();
    }

    public final File folder;
    public final VersionSource versionSource;

    public FileCleaner(File folder, VersionSource versionSource) {
        this.folder = folder;
        this.versionSource = versionSource;
    }

    public ArrayList<File> listFiles() {
        File[] files = folder.listFiles();
        // File.listFiles returns null when the folder is missing or cannot be read, and an empty
        // list is returned then.
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    /** The version the file starts with, or -1 when it can't be read (or, with quiet off, throws). */
    public static int readVersion(File file, boolean quiet) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // readInt reads the first four bytes as a big-endian int. A file shorter than four
            // bytes throws EOFException, which gives -1 when quiet.
            return in.readInt();
        } catch (Exception e) {
            if (!quiet) throw new IllegalStateException(e);
            return -1;
        }
    }

    public static void deleteFile(File file) {
        // The boolean that delete returns is ignored, so a failed delete goes unreported.
        file.delete();
    }
}
