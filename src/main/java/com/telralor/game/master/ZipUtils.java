/*
 * Extracts every entry of a zip archive under a target folder, skipping entries whose canonical
 * path lands outside it. Both methods return 0 in every case; an IOException stops extraction and
 * is only printed.
 */
package com.telralor.game.master;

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
	public static int unzip(String zipPath, String targetPath) {
		File file = new File(zipPath);
		if (!file.exists()) {
			return 0;
		}

		return unzipFile(file, targetPath);
	}

	public static int unzipFile(File fileEntry, String targetPath) {
		try {
			ZipFile zipFile = new ZipFile(fileEntry);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			byte[] buffer = new byte[1024];

			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory()) {
					String path = targetPath + entry.getName();
					// Directory names are joined to targetPath with no separator added, then
					// re-decoded from their ISO-8859-1 bytes as GB2312; file entry names are not
					// re-decoded.
					path = new String(path.getBytes("8859_1"), "GB2312");
					
					File dir = new File(path);
					if (!isInside(targetPath, dir)) {
						continue;
					}
					dir.mkdir();
				} else {
					if (!isInside(targetPath, new File(targetPath, entry.getName()))) {
						continue;
					}
					OutputStream os = new BufferedOutputStream(
							new FileOutputStream(entryFile(targetPath,
									entry.getName())));
					InputStream is = new BufferedInputStream(
							zipFile.getInputStream(entry));
					int readLen = 0;
					// Copies the entry in 1024-byte chunks.
					while ((readLen = is.read(buffer, 0, 1024)) != -1) {
						os.write(buffer, 0, readLen);
					}
					is.close();
					os.close();
				}
			}
			zipFile.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return 0;
	}

	private static boolean isInside(String basePath, File file) throws IOException {
		String base = new File(basePath).getCanonicalPath();
		String target = file.getCanonicalPath();
		// Example: base /data/out accepts /data/out/a but not /data/outside/a, because the prefix
		// is /data/out/.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	public static File entryFile(String rootPath, String entryName) {
		// Creates each parent folder named in the entry: rootPath /data/out/ with a/b/c.txt makes
		// a/ and a/b/ and returns /data/out/a/b/c.txt. Segments are appended to rootPath directly,
		// so rootPath is expected to end with a slash.
		String[] split = entryName.split("/");
		if (split.length > 1) {
			for (int i = 0; i < split.length - 1; i++) {
				rootPath += split[i] + "/";
				File dir = new File(rootPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
			}
			return new File(rootPath, split[split.length - 1]);
		}
		return new File(rootPath, entryName);
	}
}
