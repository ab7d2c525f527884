package com.sylanex.hvi.util;

import android.content.Context;

import java.io.File;

/**
 * Folders for the app's pictures, signatures and PDFs, under the app's external files directory
 * (internal files directory when no external storage is mounted). Both roots are shared through
 * the FileProvider in provider_paths.xml.
 */
public class MakeDirectory {

    /**
     * Creates the folder if needed and returns it. Callers append file names straight to its
     * toString(), so that string ends with a separator.
     */
    public File getDirectory(Context context, String name) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        Folder folder = new Folder(root, name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * A directory whose toString() is its path with a trailing separator.
     */
    private static class Folder extends File {

        Folder(File parent, String child) {
            super(parent, child);
        }

        @Override
        public String toString() {
            return getPath() + File.separator;
        }
    }
}
