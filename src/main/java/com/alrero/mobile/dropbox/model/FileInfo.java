/*
 * Holds a path, a byte size and a revision; they are written only through setters, and nothing in
 * this class reads them back.
 */
package com.alrero.mobile.dropbox.model;

public class FileInfo {
    private String path;
    private long size;
    private String revision ;

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }
}
