// Stand-in for the framework's BufferedOutputStream.
package com.codename1.g;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

public class c_2 extends BufferedOutputStream {

    public c_2(OutputStream out) {
        super(out);
    }
}
