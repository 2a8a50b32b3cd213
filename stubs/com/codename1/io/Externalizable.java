// Stand-in for the framework's Externalizable (kept name): an object the Storage can write and read back.
package com.codename1.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Externalizable {
    int getVersion();

    void externalize(DataOutputStream out) throws IOException;

    void internalize(int version, DataInputStream in) throws IOException;

    String getObjectId();
}
