// Stand-in for the framework's marker of native interfaces.
package com.codename1.system;

public interface NativeInterface {
    boolean isSupported();
}
