/*
 * Builds and unpacks zip archives with java.util.zip. zipFiles walks each selected file or folder
 * recursively through addEntry, and upZipFile walks the archive's entries, resolving each target
 * path and checking it stays under the destination before writing. Both copy bytes through the
 * shared copy helper and report any failure as false instead of throwing.
 */
package com.bravoro.helper.tthree.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class DecompressionUtils {

    /**
     * Zips files and whole folders. Entry names start at each selected item, so a folder "a"
     * gives "a/x.txt"; empty folders are kept as "a/" entries. A failed archive is deleted.
     */
    public static boolean zipFiles(List<File> files, File zip) {
        // Try-with-resources closes the stream before the catch runs, so the partial archive can
        // be deleted there; an empty list gives a valid empty archive and true.
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip)))) {
            for (File file : files) {
                addEntry(out, file, file.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            zip.delete();
            return false;
        }
        return true;
    }

    private static void addEntry(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // listFiles returns null for an unreadable folder; that folder is stored like an empty
            // one, as a single directory entry.
            File[] children = file.listFiles();
            if (children == null || children.length == 0) {
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                return;
            }
            for (File child : children) {
                addEntry(out, child, name + "/" + child.getName());
            }
        } else {
            out.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            out.closeEntry();
        }
    }

    /**
     * Extracts into folder, creating it and any sub folders. An entry that would land outside
     * folder (e.g. "../x") stops the extraction with false.
     */
    public static boolean upZipFile(File zip, String folder) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            // Canonical form resolves '..' and links, so the containment check below compares real
            // paths.
            File root = new File(folder).getCanonicalFile();
            if (!root.isDirectory() && !root.mkdirs()) {
                return false;
            }
            // The trailing separator keeps a sibling such as '/data/out2' from passing the check
            // for root '/data/out'.
            String rootPrefix = root.getPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName()).getCanonicalFile();
                // Entries like './' resolve to root itself; they are skipped instead of failing
                // the prefix check.
                if (target.equals(root) && entry.isDirectory()) {
                    continue;
                }
                if (!target.getPath().startsWith(rootPrefix)) {
                    // Files already extracted from earlier entries stay on disk when this returns
                    // false.
                    return false;
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        return false;
                    }
                    continue;
                }
                // Parent folders are created here too, because archives need not list directory
                // entries before their files.
                File parent = target.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    return false;
                }
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                    copy(in, out);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies until end of input with an 8 KB buffer; neither stream is closed here, the callers
     * own them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
