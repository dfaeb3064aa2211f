package com.cydanor.appplayer.support;

/**
 * One entry of the file list: its name, a data text (the size line, or the entry's type such as
 * "folder") and its absolute path. Sorted by name.
 */
public class FileItem implements Comparable<FileItem> {

    /**
     * Sorting uses only the name. A null name makes compareTo throw.
     */
    private String name;
    private String data;
    private String path;

    public FileItem(String name, String data, String path) {
        this.name = name;
        this.data = data;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    /**
     * getSize and getType both return data; which one it holds depends on the entry.
     */
    public String getSize() {
        return data;
    }

    public String getType() {
        return data;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int compareTo(FileItem other) {
        // Sorting ignores case, so "testsC-C.m4a" sorts after "testsC-b.mp3".
        return name.compareToIgnoreCase(other.name);
    }
}
