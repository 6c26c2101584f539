/*
 * Builds and creates app storage paths under a telralor_worker directory on external storage,
 * internal data storage, or whichever of the two is found first, and offers file-name, listing,
 * directory-creation and recursive-delete helpers. Each path builder appends dirPath straight
 * after the root, makes sure that directory exists, then adds the optional file name; the file
 * itself is never created.
 */
package com.telralor.game.chongnengbase;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {
    private static final String WORKER_DIR_NAME = "telralor_worker";
    /**
     * Root chosen once by resolveBaseDir and reused for the rest of the process, even if storage
     * state later changes.
     */
    private static String baseDir = null;

    public static String getFileExtension(String fileFullName) {
        if (null == fileFullName || fileFullName.length() <= 0) {
            return "";
        }
        int dotPos = fileFullName.lastIndexOf('.');
        // No dot, or a dot as the last character, yields an empty string: a.tar.gz gives gz,
        // readme gives empty, name. gives empty.
        if ((dotPos <= -1) || (dotPos >= (fileFullName.length() - 1))) {
            return "";
        }
        return fileFullName.substring(dotPos + 1);
    }

    public static String getFileNameWithoutExtension(String fileFullName) {
        int length = fileFullName.length();
        if ((null == fileFullName) || (length <= 0)) {
            return "";
        }

        int lastSlash = fileFullName.lastIndexOf('/');
        int startPos = lastSlash + 1;
        int endPos = fileFullName.lastIndexOf('.');
        // startPos is at least 0, so this only fires when the path ends with a slash. For
        // /sdcard/x/game.zip the name starts after the last slash and ends before the dot, giving
        // game; a dot before the last slash, or none at all, keeps the whole last segment.
        if ((startPos <= -1) || (startPos >= length)) {
            return "";
        }

        if ((endPos <= startPos) || (endPos >= length)) {
            return fileFullName.substring(startPos);
        }
        return fileFullName.substring(startPos, endPos);
    }

    public static boolean ensureDirectory(String path) {
        return StorageUtils.ensureDirExists(path);
    }

    public static boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }

    public static String getExternalPath(String dirPath, String fileName) {
        boolean mounted = isExternalStorageMounted();
        String path = null;
        if (mounted) {
            File f = Environment.getExternalStorageDirectory();
            if (null != f) {
                path = f.getAbsolutePath() + "/" + WORKER_DIR_NAME;
            }
        }

        if (null == path) {
            return null;
        }

        // dirPath is joined without a separator, so it should start with a slash: dirPath /logs
        // and fileName a.txt give <external root>/telralor_worker/logs/a.txt.
        if (null != dirPath) {
            path += dirPath;
        }

        // Returns null when the directory can't be created, for example when a regular file
        // already occupies part of the path.
        if (ensureDirectory(path) ) {
            if (null != fileName) {
                path += "/";
                path += fileName;
            }
            return path;
        }

        return null;
    }

    public static String getExternalPath(String dirPath) {
        return getExternalPath(dirPath, null);
    }

    public static String getExternalRoot() {
        return getExternalPath(null, null);
    }

    public static String getInternalPath(String dirPath, String fileName) {
        // Same layout as getExternalPath but rooted at the system data directory, with no mount
        // check.
        File f = Environment.getDataDirectory();
        String path = null;
        if (null != f) {
            path = f.getAbsolutePath() + "/" + WORKER_DIR_NAME;
        }

        if (null == path) {
            return null;
        }

        if (null != dirPath) {
            path += dirPath;
        }

        if (ensureDirectory(path) ) {
            if (null != fileName) {
                path += "/";
                path += fileName;
            }
            return path;
        }

        return null;
    }

    public static String getInternalPath(String dirPath) {
        return getInternalPath(dirPath, null);
    }

    public static String getInternalRoot() {
        return getInternalPath(null, null);
    }

    public static String getAppPath(String dirPath, String fileName) {
        // The cached root already ends in telralor_worker, so only dirPath and fileName are added.
        String path = resolveBaseDir();
        if (null == path) {
            return null;
        }

        if (null != dirPath) {
            path += dirPath;
        }

        if (ensureDirectory(path) ) {
            if (null != fileName) {
                path += "/";
                path += fileName;
            }
            return path;
        }

        return null;
    }

    public static String getAppPath(String dirPath) {
        return getAppPath(dirPath, null);
    }

    public static String getAppRoot() {
        return getAppPath(null, null);
    }

    public static List<String> listFiles(String dir, String fileExt) {
        File path = new File(dir);
        List<String> files = new ArrayList<>();

        if (path.exists() && path.isDirectory()) {
            File[] allFiles = path.listFiles();
            for (File aFile : allFiles) {
                String filePath = aFile.getAbsolutePath();
                if (null != fileExt) {
                    // Extensions compare case-insensitively, so ZIP matches a.zip, and an empty
                    // fileExt selects files with no extension; a null fileExt keeps every entry,
                    // subdirectories included.
                    if (0 == fileExt.compareToIgnoreCase(getFileExtension(filePath))) {
                        files.add(filePath);
                    }
                } else {
                    files.add(filePath);
                }
            }
        }
        return files;
    }

    // external storage first, internal storage as fallback
    private static String resolveBaseDir() {
        // External storage wins when mounted; internal is tried only if the external root can't be
        // built, and whichever is found first is cached.
        if (null == baseDir) {
            baseDir = getExternalRoot();
            if (null == baseDir) {
                baseDir = getInternalRoot();
            }
        }
        return baseDir;
    }

    public static boolean ensureDirExists(String path) {
        File aFile = new File(path);

        // Recurses up to the first existing ancestor, then creates each missing level on the way
        // back down; any level that exists as a regular file makes the whole call return false.
        if (aFile.isDirectory()) {
            return true;
        }

        if (aFile.isFile()) {
            return false;
        }

        String parent = aFile.getParent();
        if (null != parent) {
            if (!ensureDirExists(parent)) {
                return false;
            }
        }
        return aFile.mkdir();
    }

    public static boolean deleteRecursive(String attachPath) {
        File aFile = new File(attachPath);
        // A path that does not exist counts as deleted. Children are deleted depth-first, and the
        // first failure stops the walk and returns false, leaving the remaining entries in place.
        if (!aFile.exists()) {
            return true;
        }

        if (aFile.isDirectory()) {
            String[] entries = aFile.list();
            for (String entry : entries) {
                if (!deleteRecursive(new File(aFile, entry).getAbsolutePath())) {
                    return false;
                }
            }
        }

        return aFile.delete();
    }
}
