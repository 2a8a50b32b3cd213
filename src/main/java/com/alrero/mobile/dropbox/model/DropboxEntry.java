package com.alrero.mobile.dropbox.model;

import com.alrero.mobile.core.common.FileEntry;

/**
 * A FileEntry that also carries a Dropbox path. The request classes fill name and parentPath with
 * the same path_display value.
 */
public class DropboxEntry extends FileEntry {
    private String parentPath;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    /**
     * Copies field by field, and clone() uses it too. A field added to either class
     * must also be copied here, or copies will lose it.
     */
    @Override
    public DropboxEntry copy(){
        DropboxEntry copy = new DropboxEntry();

        // FileEntry
        copy.setId(this.getId());
        copy.setName(this.getName());
        copy.setParentId(this.getParentId());
        copy.setFolder(this.isFolder());
        copy.setSize(this.getSize());
        copy.setCreatedDate(this.getCreatedDate());
        copy.setModifiedDate(this.getModifiedDate());

        // DropboxEntry
        copy.setParentPath(this.getParentPath());

        return copy;
    }
}
