// Stand-in for the framework's Storage: one file per entry, named by its key, in the running
// activity's files folder (where the Android side of the app writes and reads the same entries).
// Objects are written in com.codename1.io.Util's byte format.
package com.codename1.g;

import com.codename1.impl.android.AndroidNativeUtil;
import com.codename1.io.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class s {
    private static final s INSTANCE = new s();

    /** getInstance */
    public static s a() {
        return INSTANCE;
    }

    private File file(String name) {
        return new File(AndroidNativeUtil.getActivity().getFilesDir(), name);
    }

    /** deleteStorageFile */
    public void a(String name) {
        file(name).delete();
    }

    /** writeObject: false when the object could not be written */
    public boolean a(String name, Object value) {
        try (DataOutputStream out = new DataOutputStream(b(name))) {
            Util.writeObject(value, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** createOutputStream: replaces the entry */
    public OutputStream b(String name) throws IOException {
        return new BufferedOutputStream(new FileOutputStream(file(name)));
    }

    /** createInputStream */
    public InputStream c(String name) throws IOException {
        return new BufferedInputStream(new FileInputStream(file(name)));
    }

    /** exists */
    public boolean d(String name) {
        return file(name).exists();
    }

    /** entrySize */
    public long e(String name) {
        return file(name).length();
    }

    /** listEntries */
    public String[] listEntries() {
        String[] names = AndroidNativeUtil.getActivity().getFilesDir().list();
        return names == null ? new String[0] : names;
    }

    /** readObject: null when the entry is missing or cannot be read */
    public Object f(String name) {
        if (!d(name)) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(c(name))) {
            return Util.readObject(in);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
