/*
 * Extracts a zip archive into an output directory, skipping any entry whose path resolves outside
 * it. Directory entries become directories, and each file entry has its parent folders created
 * before its bytes are copied.
 */
package com.telralor.game.chongnengbase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    /**
     * Returns 0 whether the archive is missing, fully extracted or fails partway; errors are only
     * printed.
     */
    public static int extractZip(String zipPath, String toPath) {
        File file = new File(zipPath);
        if (file.exists() == false) {
            return 0;
        }

        return extractZipFile(file, toPath);
    }

    public static int extractZipFile(File sourceZipFile, String outputDir) {
        try {
            ZipFile zipFile = new ZipFile(sourceZipFile);
            Enumeration<? extends ZipEntry> entryEnum = zipFile.entries();

            byte[] buffer = new byte[1024];
            while (entryEnum.hasMoreElements()) {
                ZipEntry zipEntry = entryEnum.nextElement();
                // Entries such as ../x that canonicalize to a path outside outputDir are skipped
                // rather than written.
                if (!isInsideDir(outputDir, zipEntry.getName())) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    String decodedName = new String(zipEntry.getName().getBytes("8859_1"), "GB2312");
                    // The re-decoded name is checked again because decoding can change the
                    // characters that make up the path.
                    if (!isInsideDir(outputDir, decodedName)) {
                        continue;
                    }
                    String str1 = outputDir + zipEntry.getName();
                    // directory names are re-decoded from ISO-8859-1 to GB2312
                    str1 = new String(str1.getBytes("8859_1"), "GB2312");

                    File file = new File(str1);
                    if (!file.exists()) {
                        file.mkdir( );
                    }
                } else {
                    int count = 0;
                    OutputStream os = new BufferedOutputStream(
                            new FileOutputStream(getOutputFile(outputDir, zipEntry.getName())));

                    InputStream is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                    while((count = is.read(buffer, 0, 1024)) != -1) {
                        os.write(buffer, 0, count);
                    }

                    is.close();
                    os.close();
                }
            }

            zipFile.close( );
        } catch(IOException e) {
            e.printStackTrace( );
        }

        return 0;
    }

    /**
     * Compares canonical paths, so .. segments and links are resolved first; the separator added
     * to the prefix stops a sibling like /out2 from passing as inside /out.
     */
    private static boolean isInsideDir(String dir, String name) throws IOException {
        File base = new File(dir).getAbsoluteFile();
        String basePath = base.getCanonicalPath();
        String targetPath = new File(base, name).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    public static File getOutputFile(String dir, String name) {
        String dirs1[] = name.split("/");
        if (dirs1.length > 1) {
            for (int i = 0; i < dirs1.length - 1; i++) {
                // Segments are concatenated straight onto dir, so dir should end with a separator:
                // dir /data/out/ and name a/b/c.txt create /data/out/a/ and /data/out/a/b/ and
                // return /data/out/a/b/c.txt.
                dir = dir + dirs1[i] + "/";
                File f = new File(dir);
                if (!f.exists()) {
                    f.mkdirs();
                }
            }
            return new File(dir, dirs1[dirs1.length - 1]);
        }

        return new File(dir, name);
    }
}
