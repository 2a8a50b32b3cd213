/*
 * Walks the given Vector of FileEntry objects in place from index 0, without copying it.
 */
package com.alrero.mobile.core;

import com.alrero.mobile.core.common.FileEntry;

import java.util.Vector;

/**
 * The entries of one cloud folder, one after another.
 */
public class CloudFolderIterator {

    private final Vector children;
    private int next;

    private CloudFolderIterator(Vector children) {
        this.children = children;
    }

    public static CloudFolderIterator create(String folderPath, Vector children) {
        return new CloudFolderIterator(children);
    }

    public boolean hasNext() {
        // Checks the Vector's size at each call, so entries added meanwhile are still reached.
        return next < children.size();
    }

    public FileEntry next() {
        return (FileEntry) children.get(next++);
    }
}
