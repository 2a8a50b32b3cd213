// Stand-in for the framework's NativeLookup: the implementation of a native interface X is the
// class XWrapper in X's package.
package com.codename1.p;

import com.codename1.system.NativeInterface;

public class c_2 {

    /** create */
    public static <T extends NativeInterface> T a(Class<T> type) {
        try {
            return type.cast(Class.forName(type.getName() + "Wrapper").getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return null;
        }
    }
}
