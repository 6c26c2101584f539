/*
 * Static helpers for file input and output: writing strings, readers and streams to a path,
 * zipping a list of files, loading properties, and taking, releasing and copying through file
 * locks. Every method catches its own exceptions, prints the stack trace and reports failure
 * through a false or null result instead of throwing. The lock helpers work in sequence: lockFile
 * or tryLockFile returns a lock, copyLockedContent reads through that lock's channel, and
 * unlockFile releases it.
 */
package com.telralor.game.chongnengbase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.channels.FileLock;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    /**
     * Returns true once the string has been written and flushed; append false truncates an
     * existing file first. A failure on close is printed but still returns true.
     */
    public static boolean writeString(String filePath, String content, boolean append) {
        FileWriter outStream = null;
        try {
            outStream = new FileWriter(filePath, append);
            outStream.write(content);
            outStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (null != outStream) {
                    outStream.close();
                    outStream = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static boolean writeReader(String filePath, Reader rd, boolean append) {
        FileWriter fw = null;
        try {
            fw = new FileWriter(filePath, append);
            char[] buff = new char[4096];
            int size = 0;
            // The loop stops at end of input, when read returns -1, copying in chunks of up to
            // 4096 chars.
            while((size = rd.read(buff)) > 0) {
                fw.write(buff, 0, size);
            }
            fw.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (null != fw) {
                try {
                    fw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Same copy loop as writeReader but for bytes; the input stream is not closed here, so the
     * caller keeps ownership of it.
     */
    public static boolean writeStream(String filePath, InputStream is, boolean append) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath, append);
            byte []buff = new byte[4096];
            int size = 0;
            while ((size = is.read(buff))> 0) {
                fos.write(buff, 0, size);
            }
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     *  压缩文件。
     *
     * @param zipFileName 压缩目录文件。
     * @param fileNames   需要压缩目录的文件。
     * @param deleteSrcFile 是否删除源文件。
     * @return 压缩结果。true: 成功，false:失败
     */
    public static boolean zipFiles(String zipFileName, List<String> fileNames, boolean deleteSrcFile) {
        boolean flag = false;

        // A null or empty list creates no zip file and returns false.
        if ((null == fileNames) || (fileNames.size() < 1 )) {
            return flag;
        }

        ZipOutputStream zos = null;
        InputStream is = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFileName));
            for (String fileName : fileNames) {
                File file = new File(fileName);
                is = new FileInputStream(file);
                // Entries are named by the bare file name, so two sources with the same name in
                // different directories make ZipOutputStream throw a duplicate entry exception,
                // which ends the run with false.
                ZipEntry ze = new ZipEntry(file.getName());
                zos.putNextEntry(ze);

                byte[] bb = new byte[1204];
                int len;
                while ((len = is.read(bb)) > 0) {
                    zos.write(bb, 0, len);
                }
                zos.closeEntry();
                is.close();
            }
            flag = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != zos) {
                    zos.closeEntry();
                }
                if (null != is) {
                    is.close();
                }
                if (null != zos) {
                    zos.flush();
                    zos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // a failure while closing is reported as failure
                flag = false;
            }
            // Sources are deleted only after the archive was written and every close succeeded, so
            // a failed zip never removes the originals.
            if (flag && deleteSrcFile) {
                for (String fileName : fileNames) {
                    File file = new File(fileName);
                    file.delete();
                }
            }
        }
        return flag;
    }

    public static boolean exists2(String path) {
        File file = new File(path);
        return file.exists();
    }

    public static void delete2(String path) {
        File file = new File(path);
        file.delete();
    }

    /**
     * 读取Properties文件
     */
    public static Properties loadProperties(String filePath) {
        // Returns null both when the file is absent and when it can't be read or parsed.
        Properties props = null;
        File f = new File(filePath);
        if (!f.exists()) {
            return null;
        }

        try {
            InputStream is = new FileInputStream(f);
            props = new Properties();
            props.load(is);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return props;
    }

    /**
     * Blocks until an exclusive lock on the whole file is granted; the rw mode creates the file if
     * it is absent. Returns null if the lock can't be obtained.
     */
    public static FileLock lockFile(String filePath) {
        File f = new File(filePath);
        try {
            RandomAccessFile raf = new RandomAccessFile(f, "rw");
            FileLock fl = raf.getChannel().lock();
            if (fl.isValid()) {
                return fl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void unlockFile(FileLock fl) {
        // Null or already released locks are ignored, so calling this twice does nothing the
        // second time.
        if (fl == null || !fl.isValid()) {
            return;
        }

        try {
            fl.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike lockFile, this does not wait and does not create the file: it returns null when the
     * file is missing or the lock can't be taken at once.
     */
    public static FileLock tryLockFile(String filePath) {
        File f = new File(filePath);
        if (!f.exists()) {
            return null;
        }

        try {
            RandomAccessFile raf = new RandomAccessFile(f, "rw");
            FileLock fl = raf.getChannel().tryLock();
            if (fl.isValid()) {
                return fl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the locked file's bytes to filePath, truncating any existing target, and returns true
     * only if every chunk was written in full. Reads and writes use absolute positions, so neither
     * channel's own position is used or moved.
     */
    public static boolean copyLockedContent(FileLock lock, String filePath) {
        if (lock == null || !lock.isValid()) {
            return false;
        }
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(filePath);
            ByteBuffer buff = ByteBuffer.allocate(4096);
            int pos = 0;
            int size = 0;
            while ((size = lock.channel().read(buff, pos)) > 0 ) {
                // After the read the buffer position sits at size, so resetting it to 0 with limit
                // size exposes exactly the bytes just read. For a 10000-byte file the loop copies
                // 4096, 4096 and 1808 bytes at positions 0, 4096 and 8192, then read returns -1.
                buff.position(0);
                buff.limit(size);

                int wsize = output.getChannel().write(buff, pos);
                if (size != wsize) {
                    return false;
                }
                // Reopen the whole buffer for the next read.
                buff.position(0);
                buff.limit(buff.capacity());
                pos += wsize;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != output) {
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
