// Stand-in for the framework's Externalizable (obfuscated name): an object the Storage can write and read back.
package com.codename1.g;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface g {
    /** getVersion */
    int a();

    /** externalize */
    void a(DataOutputStream out) throws IOException;

    /** internalize */
    void a(int version, DataInputStream in) throws IOException;

    /** getObjectId: the name the object's class is registered under */
    String b();
}
