// Stand-in for the framework's web browser component: loading a URL fetches the page on a thread of
// its own, following redirects, and reports each page start (the first URL and every redirect) to
// a(String), as a browser does; nothing is shown.
package com.codename1.d;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class e_2 extends com.codename1.ui.Container {
    private volatile boolean stopped;

    public e_2() {
    }

    /** onStart: a page starts loading */
    public void a(String url) {
    }

    /** stop */
    public void d_() {
        stopped = true;
    }

    /** setURL */
    public void d(final String url) {
        stopped = false;
        Thread loader = new Thread(() -> load(url), "Browser");
        loader.setDaemon(true);
        loader.start();
    }

    private void load(String url) {
        try {
            while (url != null) {
                a(url);
                if (stopped) {
                    return;
                }
                HttpURLConnection c = (HttpURLConnection) new URL(com.codename1.g.e_2.resolve(url)).openConnection();
                c.setInstanceFollowRedirects(false);
                int code = c.getResponseCode();
                String location = c.getHeaderField("Location");
                try (InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream()) {
                    if (in != null) {
                        in.readAllBytes();
                    }
                }
                url = code >= 300 && code < 400 && location != null ? new URL(new URL(url), location).toString() : null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
