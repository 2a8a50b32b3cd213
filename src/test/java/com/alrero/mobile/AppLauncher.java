package com.alrero.mobile;

import com.codename1.q.k;
import com.codename1.q.l;
import com.codename1.q.o;
import com.codename1.q.w;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Starts the replacement servers and the app as the device would (run with -Dtest=AppLauncher) and
 * prints the form it shows with its named components.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start();
        System.out.println("Replacement servers at " + server.url());
        Ui.launch();
        System.out.println("Current form: " + o.c().x().bi());
        print(o.c().x(), "  ");
        server.stop();
    }

    private static void print(l container, String indent) {
        for (int i = 0; i < container.M(); i++) {
            k c = container.e(i);
            String text = c instanceof w ? " \"" + ((w) c).bA() + "\"" : "";
            System.out.println(indent + c.getClass().getSimpleName() + " " + c.bi() + text);
            if (c instanceof l) {
                print((l) c, indent + "  ");
            }
        }
    }
}
