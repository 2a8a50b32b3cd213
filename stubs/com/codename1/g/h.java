// Stand-in for the framework's FileSystemStorage: the device's file system through java.io, on absolute paths.
package com.codename1.g;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class h {
    private static final h INSTANCE = new h();

    /** getInstance */
    public static h a() {
        return INSTANCE;
    }

    /** getFileSystemSeparator */
    public char c() {
        return '/';
    }

    /** isDirectory */
    public boolean h(String path) {
        return new File(path).isDirectory();
    }

    /** listFiles: the names of the entries in the folder */
    public String[] b(String path) throws IOException {
        String[] names = new File(path).list();
        if (names == null) {
            throw new IOException("Cannot list " + path);
        }
        return names;
    }

    /** getLength */
    public long f(String path) {
        return new File(path).length();
    }

    /** getLastModified */
    public long g(String path) {
        return new File(path).lastModified();
    }

    /** exists */
    public boolean e(String path) {
        return new File(path).exists();
    }

    /** mkdir, with any missing parents */
    public void c(String path) {
        new File(path).mkdirs();
    }

    /** openOutputStream */
    public OutputStream i(String path) throws IOException {
        return new FileOutputStream(path);
    }

    /** openInputStream */
    public InputStream j(String path) throws IOException {
        return new FileInputStream(path);
    }
}
