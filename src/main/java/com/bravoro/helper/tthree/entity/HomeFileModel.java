/*
 * Mutable row holder that setters fill field by field, while setFlagAndIcon derives flag and icon
 * together from the name's suffix. That method never produces flag 0, so a folder row gets its
 * flag and icon through setFlag and setIcon.
 */
package com.bravoro.helper.tthree.entity;

import com.bravoro.helper.tthree.R;

import java.io.File;
import java.util.Locale;

/**
 * One row of the file manager. flag: 0 folder, 1 archive, 2 pdf, 3 word, 4 powerpoint, 5 excel,
 * 6 video, 7 audio, 8 text, 9 image, 10 other.
 */
public class HomeFileModel {

    private String fileName;
    private File file;
    private String folderPath;
    private String time;
    private int flag;
    private int icon;
    /**
     * Item count of a folder, e.g. "3项"; null for files.
     */
    private String count;

    /**
     * Sets flag and icon from the suffix of fileName, ignoring case.
     */
    public void setFlagAndIcon() {
        // fileName wins over file.getName(); with neither set, the name is empty and the row falls
        // to 10, other.
        String name = fileName != null ? fileName : (file != null ? file.getName() : "");
        int index = name.lastIndexOf('.');
        // Only the text after the last dot counts, lower-cased with Locale.ROOT so the result does
        // not depend on the device language. "Photo.JPG" gives "jpg" and 9, "a.tar.gz" gives "gz"
        // and 10, and ".zip" gives "zip" and 1. "README" and "a." both give "" and 10.
        String suffix = index >= 0 ? name.substring(index + 1).toLowerCase(Locale.ROOT) : "";
        switch (suffix) {
            case "zip":
            case "rar":
            case "7z":
                flag = 1;
                icon = R.mipmap.ic_file_zip;
                break;
            case "pdf":
                flag = 2;
                icon = R.mipmap.ic_file_pdf;
                break;
            case "doc":
            case "docx":
                flag = 3;
                icon = R.mipmap.ic_file_word;
                break;
            case "ppt":
            case "pptx":
                flag = 4;
                icon = R.mipmap.ic_file_ppt;
                break;
            case "xls":
            case "xlsx":
                flag = 5;
                icon = R.mipmap.ic_file_excel;
                break;
            case "mp4":
            case "avi":
            case "mkv":
            case "mov":
            case "3gp":
            case "flv":
            case "wmv":
            case "rmvb":
                flag = 6;
                icon = R.mipmap.ic_file_video;
                break;
            case "mp3":
            case "wav":
            case "flac":
            case "aac":
            case "ogg":
            case "m4a":
            case "amr":
            case "wma":
                flag = 7;
                icon = R.mipmap.ic_file_audio;
                break;
            case "txt":
            case "log":
            case "xml":
            case "json":
            case "md":
                flag = 8;
                icon = R.mipmap.ic_file_text;
                break;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                flag = 9;
                icon = R.mipmap.ic_file_image;
                break;
            // Any suffix not listed above, including an empty one, lands here.
            default:
                flag = 10;
                icon = R.mipmap.ic_file_other;
                break;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
