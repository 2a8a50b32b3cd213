// Stand-in for the framework's I/O utilities (obfuscated name): URL encoding, splitting, and the
// class registry it shares with com.codename1.io.Util.
package com.codename1.g;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class t {

    /** encodeUrl: RFC 3986 percent-encoding (unreserved characters kept, space as %20) */
    public static String a(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /** register */
    public static void a(String id, Class c) {
        com.codename1.io.Util.register(id, c);
    }

    /** split: the parts between each occurrence of the separator, empty parts included */
    public static String[] b(String s, String separator) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        int i;
        while ((i = s.indexOf(separator, start)) >= 0) {
            parts.add(s.substring(start, i));
            start = i + separator.length();
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[0]);
    }
}
