/*
 * Plain holder for one entry of a large file list: the file's name, its path and its size already
 * formatted as text, set and read through getters and setters.
 */
package com.bravoro.helper.tthree.entity;

public class LargeFileModel {

    private String name;
    /**
     * Size as shown, e.g. "120.5MB".
     */
    private String size;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
