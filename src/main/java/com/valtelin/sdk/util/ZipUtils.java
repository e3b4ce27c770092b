package com.valtelin.sdk.util;

import com.valtelin.sdk.common.log.LogHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 该类提供解压缩/压缩文件的功能，支持的格式为.zip
 *
 */
public class ZipUtils {

    private static final String TAG = "ZipUtils";
    /**
     * Buffer of 8 * 1024 = 8192 bytes, used by both the compression and the extraction copy loops.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * 获取zip文件中的所有文件名字.
     *
     * @param zipPath zip文件的路径.
     * @return zip中文件名集合.
     * @throws IOException if file is invalid or on failure.
     */
    public static List<String> getEntryNamesByPath(final String zipPath)
            throws IOException {
        return getEntryNames(pathToFile(zipPath));
    }

    /**
     * 获取zip文件中的所有文件名字.
     *
     * @param zipFile 要读取的zip文件.
     * @return zip中文件名集合.
     * @throws IOException if file is invalid or on failure.
     */
    public static List<String> getEntryNames(final File zipFile)
            throws IOException {
        // A null file returns null rather than an empty list. Blank paths reach here as null
        // through pathToFile.
        if (zipFile == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        final ZipFile zip = new ZipFile(zipFile);
        for (Enumeration<?> entries = zip.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = ((ZipEntry) entries.nextElement());
            // Backslashes become forward slashes so the "../" check also matches Windows-style
            // names, e.g. "a\..\b" becomes "a/../b".
            String fileName = entry.getName().replace("\\", "/");
            if (fileName.contains("../")) {
                LogHelper.e(TAG, "entryName: " + fileName + " is dangerous!");
                list.add(fileName);
            } else {
                list.add(fileName);
            }
        }
        zip.close();
        return list;
    }

    /**
     * 获取zip文件中的所有注释.
     *
     * @param zipPath zip文件的路径.
     * @return zip中注释集合.
     * @throws IOException if file is invalid or on failure.
     */
    public static List<String> getZipCommentsByPath(final String zipPath)
            throws IOException {
        return getZipComments(pathToFile(zipPath));
    }

    /**
     * 获取zip文件中的所有注释.
     *
     * @param zipFile 要读取的zip文件.
     * @return zip中注释集合.
     * @throws IOException if file is invalid or on failure.
     */
    public static List<String> getZipComments(final File zipFile)
            throws IOException {
        if (zipFile == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        ZipFile zip = new ZipFile(zipFile);
        for (Enumeration<?> entries = zip.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            // An entry without a comment adds null, so the list holds one element per entry, in
            // archive order.
            list.add(entry.getComment());
        }
        zip.close();
        return list;
    }

    /**
     * 压缩文件或目录.
     *
     * @param srcFilePath 要压缩的文件或目录.
     * @param zipFilePath zip文件的保存路径.
     * @return {@code true}: 压缩成功<br>{@code false}: 压缩失败<br>
     * @throws IOException if zipFile is invalid or on failure.
     */
    public static boolean zipFileByPath(final String srcFilePath, final String zipFilePath)
            throws IOException {
        return zipFileWithComment(pathToFile(srcFilePath), pathToFile(zipFilePath), null);
    }

    /**
     * 压缩文件或目录.
     *
     * @param srcFilePath 要压缩的文件或目录.
     * @param zipFilePath zip文件的保存路径.
     * @param comment     压缩文件的注释.
     * @return {@code true}: 压缩成功<br>{@code false}: 压缩失败<br>
     * @throws IOException if zipFile is invalid or on failure.
     */
    public static boolean zipFileByPathWithComment(final String srcFilePath,
                                                   final String zipFilePath,
                                                   final String comment)
            throws IOException {
        return zipFileWithComment(pathToFile(srcFilePath), pathToFile(zipFilePath), comment);
    }

    /**
     * 压缩文件或目录.
     *
     * @param srcFile 要压缩的文件或目录.
     * @param zipFile zip文件.
     * @return {@code true}: 压缩成功<br>{@code false}: 压缩失败
     * @throws IOException if zipFile is invalid or on failure.
     */
    public static boolean zipFile(final File srcFile, final File zipFile)
            throws IOException {
        return zipFileWithComment(srcFile, zipFile, null);
    }

    /**
     * 压缩文件或目录.
     *
     * @param srcFile 要压缩的文件或目录.
     * @param zipFile zip文件.
     * @param comment 压缩文件的注释.
     * @return {@code true}: 压缩成功<br>{@code false}: 压缩失败<br>
     * @throws IOException if zipFile is invalid or on failure.
     */
    public static boolean zipFileWithComment(final File srcFile,
                                             final File zipFile,
                                             final String comment)
            throws IOException {
        // Returns before any stream is opened, so null input never creates or truncates an archive
        // file.
        if (srcFile == null || zipFile == null) {
            return false;
        }
        ZipOutputStream zos = null;
        try {
            // FileOutputStream truncates an existing zipFile. The finally block closes the stream
            // on success, false and exception alike, which finishes the archive with whatever
            // entries were written.
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            // Starting from "" makes the source's own name the top-level entry. Zipping directory
            // "logs" gives entries like "logs" + separator + "a.txt".
            return addToZip(srcFile, "", zos, comment);
        } finally {
            if (zos != null) {
                zos.close();
            }
        }
    }

    /**
     * 压缩文件或目录.
     *
     * @param srcFile  要压缩的文件或目录.
     * @param rootPath 压缩条目的目录.
     * @param zos      zip输出流.
     * @param comment  压缩条目的注释.
     * @return {@code true}: 压缩成功<br>{@code false}: 压缩失败<br>
     * @throws IOException if reading or writing fails.
     */
    private static boolean addToZip(final File srcFile,
                                    String rootPath,
                                    final ZipOutputStream zos,
                                    final String comment)
            throws IOException {
        // The separator is left out at the top level, so entry names never begin with one.
        // Example: "" gives "logs", then "logs" becomes "logs/a.txt".
        rootPath = rootPath + (isBlank(rootPath) ? "" : File.separator)
                + srcFile.getName();
        if (srcFile.isDirectory()) {
            File[] fileList = srcFile.listFiles();
            // listFiles returns null when the directory can't be read. Both that case and an empty
            // directory are stored as one entry ending in '/', so the folder is kept in the
            // archive.
            if (fileList == null || fileList.length <= 0) {
                ZipEntry entry = new ZipEntry(rootPath + '/');
                entry.setComment(comment);
                zos.putNextEntry(entry);
                zos.closeEntry();
            } else {
                for (File file : fileList) {
                    // A false result from any child ends the walk and propagates up; entries
                    // already written stay in the stream.
                    if (!addToZip(file, rootPath, zos, comment)) {
                        return false;
                    }
                }
            }
        } else {
            InputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(srcFile));
                ZipEntry entry = new ZipEntry(rootPath);
                entry.setComment(comment);
                zos.putNextEntry(entry);
                byte buffer[] = new byte[BUFFER_SIZE];
                int len;
                while ((len = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    zos.write(buffer, 0, len);
                }
                // closeEntry finishes this entry's data before the next putNextEntry starts
                // another.
                zos.closeEntry();
            } finally {
                // Only the input stream is closed here; zos belongs to the caller and stays open
                // for further entries.
                if (is != null) {
                    is.close();
                }
            }
        }
        return true;
    }

    /**
     * 解压缩zip文件.
     *
     * @param zipPath     zip文件的路径.
     * @param destDirPath 解压到的目录.
     * @return 解压后文件数组.
     * @throws IOException if file is invalid or on failure.
     */
    public static List<File> unzipByPath(final String zipPath,
                                         final String destDirPath) throws IOException {
        return unzipByPathWithKeyword(zipPath, destDirPath, null);
    }

    /**
     * 解压缩zip文件.
     *
     * @param zipFile 待解压缩的zip文件.
     * @param destDir 解压到的目录.
     * @return 解压后文件数组.
     * @throws IOException if file is invalid or on failure.
     */
    public static List<File> unzip(final File zipFile, final File destDir)
            throws IOException {
        return unzipWithKeyword(zipFile, destDir, null);
    }

    /**
     * 解压带有关键字的zip文件.
     *
     * @param zipPath     zip文件的路径.
     * @param destDirPath 解压到的目录.
     * @param keyword     关键字.
     * @return 解压后文件数组.
     * @throws IOException if file is invalid or on failure.
     */
    public static List<File> unzipByPathWithKeyword(final String zipPath,
                                                    final String destDirPath,
                                                    final String keyword)
            throws IOException {
        return unzipWithKeyword(pathToFile(zipPath), pathToFile(destDirPath), keyword);
    }

    /**
     * 解压带有关键字的zip文件.
     *
     * @param zipFile 待解压缩的zip文件.
     * @param destDir 解压到的目录.
     * @param keyword 关键字.
     * @return 解压后文件数组.
     * @throws IOException if file is invalid or on failure.
     */
    public static List<File> unzipWithKeyword(final File zipFile,
                                              final File destDir,
                                              final String keyword)
            throws IOException {
        // Null input, including blank paths from the path overloads, returns null rather than an
        // empty list.
        if (zipFile == null || destDir == null) {
            return null;
        }
        List<File> files = new ArrayList<>();
        ZipFile zip = new ZipFile(zipFile);
        try {
            for (Enumeration<?> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName().replace("\\", "/");
                // Names containing "../" after normalisation are logged and skipped; extraction
                // continues with the remaining entries.
                if (entryName.contains("../")) {
                    LogHelper.e(TAG, "entryName: " + entryName + " is dangerous!");
                    continue;
                }
                // A blank keyword extracts every entry. Otherwise only entries whose normalised
                // name contains the keyword anywhere are extracted, e.g. "img" matches
                // "res/img/a.png".
                if (isBlank(keyword)) {
                    if (!unzipFileByKeyword(destDir, files, zip, entry, entryName)) {
                        // The first failed entry stops extraction, and the list returned at that
                        // point already contains the failed target.
                        return files;
                    }
                } else {
                    if (entryName.contains(keyword)) {
                        if (!unzipFileByKeyword(destDir, files, zip, entry, entryName)) {
                            return files;
                        }
                    }
                }
            }
            return files;
        } finally {
            // The archive is closed on every exit, including early returns and exceptions.
            zip.close();
        }
    }

    /**
     * 解压目标文件.
     *
     * @param destDir  解压到的目录.
     * @param files    解压后的文件集合.
     * @param zip      zip文件.
     * @param zipEntry 要解压的文件条目.
     * @param name     条目的名称.
     * @return {@code true}: 解压成功<br>{@code false}: 解压失败
     * @throws IOException if unzip unsuccessfully
     */
    private static boolean unzipFileByKeyword(final File destDir,
                                              final List<File> files,
                                              final ZipFile zip,
                                              final ZipEntry zipEntry,
                                              final String name) throws IOException {
        // The entry name is resolved under destDir, so the archive's subfolders are recreated
        // there.
        File file = new File(destDir, name);
        // The file is added before it is written, so the returned list can name a file whose
        // extraction failed.
        files.add(file);
        if (zipEntry.isDirectory()) {
            return ensureDirectory(file);
        } else {
            // Parent folders are created first because an archive need not list a directory entry
            // before the files inside it.
            if (!createFileIfMissing(file)) {
                return false;
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new BufferedInputStream(zip.getInputStream(zipEntry));
                // FileOutputStream truncates, so an existing file at this path gets the entry's
                // content in place of its old content.
                out = new BufferedOutputStream(new FileOutputStream(file));
                byte buffer[] = new byte[BUFFER_SIZE];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return true;
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        }
    }

    private static boolean createFileIfMissing(final File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            // An existing path counts only if it is a regular file; a directory with the same name
            // fails.
            return file.isFile();
        }
        // A null parent makes ensureDirectory return false, so the file is not created.
        if (!ensureDirectory(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static File pathToFile(final String dirPath) {
        // Blank or whitespace-only paths map to null, which every public caller treats as invalid
        // input.
        return isBlank(dirPath) ? null : new File(dirPath);
    }

    /**
     * Null, empty and whitespace-only text all count as blank, e.g. " \t" is blank.
     */
    private static boolean isBlank(final String text) {
        if (text == null) {
            return true;
        }
        int length = text.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean ensureDirectory(final File dir) {
        if (dir != null) {
            if (dir.exists()) {
                return dir.isDirectory();
            } else {
                // mkdirs also creates missing ancestors and returns false if the directory could
                // not be made.
                return dir.mkdirs();
            }
        }
        return false;
    }

    public static byte[] gzipCompress(String str) {
        // Null or empty text returns null, not an empty gzip stream.
        if (str == null || str.length() == 0) {
            return null;
        }
        byte[] output = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            OutputStream gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes("utf-8"));
            // The gzip stream must be closed before toByteArray. Closing writes the remaining
            // deflate data and the gzip trailer, and reading earlier would give a truncated
            // stream.
            gzip.close();

            output = out.toByteArray();

        } catch (IOException e) {
            LogHelper.e("gzip compress error.", e.getMessage());
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return output;
    }
}
