/*
 * Plain holder of an entry's metadata; copy gives a new entry with every field carried over, and
 * clone delegates to it.
 */
package com.alrero.mobile.core.common;

import java.util.Date;

/**
 * A file or folder in the cloud.
 */
public class FileEntry implements Cloneable {

    /**
     * Null until set; OneDriveManager.getEntry uses "root" for the drive root.
     */
    private String id;
    private String name;
    private String parentId;
    private boolean folder;
    /**
     * Stays 0 when the reply carried no size, so 0 does not prove an empty file.
     */
    private long size;
    private Date createdDate;
    private Date modifiedDate;

    public FileEntry copy() {
        FileEntry copy = new FileEntry();
        copy.id = id;
        copy.name = name;
        copy.parentId = parentId;
        copy.folder = folder;
        copy.size = size;
        // The Date objects are shared, not duplicated, so changing one through setTime shows in
        // both entries.
        copy.createdDate = createdDate;
        copy.modifiedDate = modifiedDate;
        return copy;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Built by copy rather than super.clone, so this never throws CloneNotSupportedException
        // and always yields a plain FileEntry, even for a subclass.
        return copy();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
