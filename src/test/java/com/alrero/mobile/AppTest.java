package com.alrero.mobile;

import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.core.CloudManager.CloudProvider;
import com.alrero.mobile.oauth.AccessToken;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

/**
 * A test of the running app: the replacement servers are up, the app is launched on the device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;
    protected MainUIStub activity;

    @Before
    public void startApp() throws IOException {
        server = StubServer.start();
        activity = Ui.launch();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs job on its own thread, ending the manager's 60-second waits before a retry at once; fails if it runs past 30 s. */
    protected static void withoutRetryWaits(Object manager, ThrowingRunnable job) throws Exception {
        CompletableFuture<Void> run = CompletableFuture.runAsync(() -> {
            try {
                job.run();
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        });
        for (long end = System.currentTimeMillis() + 30000; !run.isDone() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            synchronized (manager) {
                manager.notifyAll();
            }
        }
        assertTrue("the job ends", run.isDone());
        run.get();
    }

    /** A cloud sign-in as it is kept: the provider's token, issued by its sign-in server. */
    protected String storeToken(CloudProvider cloud, String provider) throws IOException {
        String token = server.oauth().issueToken(provider);
        TempStorage.saveObject(cloud.getTokenKey(), new AccessToken(token, "", -1));
        return token;
    }
}
