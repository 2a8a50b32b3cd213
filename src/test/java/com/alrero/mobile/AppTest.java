package com.alrero.mobile;

import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.core.CloudManager.CloudProvider;
import com.alrero.mobile.oauth.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import java.io.IOException;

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

    /** A cloud sign-in as it is kept: the provider's token, issued by its sign-in server. */
    protected String storeToken(CloudProvider cloud, String provider) throws IOException {
        String token = server.oauth().issueToken(provider);
        TempStorage.saveObject(cloud.getTokenKey(), new AccessToken(token, "", -1));
        return token;
    }
}
