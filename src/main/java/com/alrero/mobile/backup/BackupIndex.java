/*
 * Holds the list of backed-up files for one kind of backup and turns it into bytes and back.
 * FileEntry records one file's names, paths, size, modification time, tag and encryption flag, and
 * is compared by fileName alone. FileIndex keeps a list of entries, a folder string and the
 * inherited timestamp. Its two a overloads write and read these fields in one fixed order, so an
 * index written by one is read back whole by the other. hash is a standalone helper that passes
 * text to StringUtils.md5Base64.
 */
package com.alrero.mobile.backup;

import com.alrero.mobile.backup2.StringUtils;
import com.alrero.mobile.backup2.TimestampedBase;
import com.codename1.g.g;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BackupIndex {

    public static String hash(String text) {
        return StringUtils.md5Base64(text);
    }

    /**
     * One backed-up file. Only fileName takes part in equals and hashCode, so a list lookup or
     * remove matches any entry with the same fileName, whatever its id, size or paths.
     */
    public static class FileEntry {
        private String fileName;
        private String id;
        private long size;
        private String localPath;
        private String path;
        private String tag;
        private long modified;
        private boolean encrypted;

        /**
         * Shorter form that fills tag with "NA". Tag and encrypted have no setters, so they keep
         * the values given here.
         */
        public FileEntry(String fileName, String id, long size, String localPath, String path, long modified, boolean encrypted) {
            this(fileName, id, size, localPath, path, "NA", modified, encrypted);
        }

        public FileEntry(String fileName, String id, long size, String localPath, String path, String tag, long modified, boolean encrypted) {
            this.fileName = fileName;
            this.id = id;
            this.size = size;
            this.localPath = localPath;
            this.path = path;
            this.tag = tag;
            this.modified = modified;
            this.encrypted = encrypted;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getTag() {
            return tag;
        }

        public long getModified() {
            return modified;
        }

        public void setModified(long modified) {
            this.modified = modified;
        }

        public boolean isEncrypted() {
            return encrypted;
        }

        @Override
        public boolean equals(Object o) {
            // Starts from true and clears it when o is not a FileEntry or names a different file;
            // the same object returns true at once. A null fileName on this entry makes equals and
            // hashCode throw NullPointerException.
            boolean retVal = true;
            if (this != o) {
                if (!(o instanceof FileEntry)) {
                    retVal = false;
                } else {
                    FileEntry that = (FileEntry) o;
                    if (!this.fileName.equals(that.fileName)) {
                        retVal = false;
                    }
                }
            }
            return retVal;
        }

        @Override
        public int hashCode() {
            // Hashes only fileName, the one field equals compares, so equal entries give equal
            // hash codes.
            return this.fileName.hashCode();
        }
    }

    /**
     * A list of FileEntry plus a folder string, with the timestamp held by TimestampedBase; the a
     * overloads below write and read all three.
     */
    public static class FileIndex extends TimestampedBase implements g {
        private ArrayList<FileEntry> files;
        private String folder;

        public FileIndex() {
            // Defaults are an empty folder string, a new empty list and timestamp -1.
            this("", new ArrayList<FileEntry>(), -1L);
        }

        public FileIndex(String folder, ArrayList<FileEntry> files, long timestamp) {
            super(timestamp);
            this.files = files;
            this.folder = folder;
        }

        /**
         * Returns the list the index holds, not a copy, so adding to or removing from it changes
         * this index directly.
         */
        public ArrayList<FileEntry> getFiles() {
            return files;
        }

        public void setFiles(ArrayList<FileEntry> files) {
            this.files = files;
        }

        public String getFolder() {
            return folder;
        }

        public void setFolder(String folder) {
            this.folder = folder;
        }

        @Override
        public void a(DataOutputStream output) throws IOException {
            // Layout: entry count, then per entry fileName, id, size, localPath, path, tag, modified
            // and encrypted, then folder and timestamp. The read method must follow this order. No
            // string may be null, since writeUTF throws on null. An empty index with folder "NA"
            // takes 4 + (2 + 2) + 8 = 16 bytes.
            output.writeInt(this.files.size());

            for (FileEntry file : files) {
                output.writeUTF(file.getFileName());
                output.writeUTF(file.getId());
                output.writeLong(file.getSize());
                output.writeUTF(file.getLocalPath());
                output.writeUTF(file.getPath());
                output.writeUTF(file.getTag());
                output.writeLong(file.getModified());
                output.writeBoolean(file.isEncrypted());
            }

            output.writeUTF(folder);

            // store timestamp
            output.writeLong(getTimestamp());
        }

        @Override
        public void a(int version, DataInputStream input) throws IOException {
            // Clears the current list first, so reading into an index that is already in use
            // replaces its entries instead of adding to them.
            files.clear();
            int nFiles = input.readInt();
            for (int i = 0; i < nFiles; ++i) {
                String fileName = input.readUTF();
                String id = input.readUTF();
                long size = input.readLong();
                String localPath = input.readUTF();
                String path = input.readUTF();
                String tag = input.readUTF();
                long modified = input.readLong();
                boolean encrypted = input.readBoolean();
                // Uses the eight-argument constructor, so the stored tag is kept instead of being
                // reset to "NA".
                FileEntry file = new FileEntry(fileName, id, size, localPath, path, tag, modified, encrypted);
                files.add(file);
            }

            this.folder = input.readUTF();

            // restore timestamp
            setTimestamp(input.readLong());
        }

        @Override
        public String b() {
            return "FileIndex";
        }

        @Override
        public int a() {
            // Returns VERSION, which is 1; the writer above puts no version number into the stream
            // itself.
            return VERSION;
        }

        private static final int VERSION = 1;
    }
}
