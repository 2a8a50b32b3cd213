// Stand-in server: in-process replacement for the outside HTTP services the app talks to, for tests and the launcher.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONException;

/**
 * Serves every request on a free loopback port through route, which passes the call to OAuthServer
 * when it claims the host and path, otherwise to the handler registered for the call's host,
 * answering 404 for an unknown host. A thrown Call.Reply becomes the response, JSON or argument
 * errors give 400, and any other failure gives 500. start publishes the URL in stubs.server, and
 * stop clears it and deletes the temporary files.
 */
public final class StubServer {
    private interface Handler {
        void handle(Call c) throws Exception;
    }

    private final File dir;
    private final OAuthServer oauth = new OAuthServer();
    private final BackupService backup = new BackupService(oauth);
    private final DropboxServer dropbox;
    private final DriveServer drive;
    private final OneDriveServer oneDrive;
    private final Map<String, Handler> hosts = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer http;
    private final String url;

    private StubServer() throws IOException {
        dir = Files.createTempDirectory("stubserver").toFile();
        dropbox = new DropboxServer(oauth, new File(dir, "dropbox"));
        drive = new DriveServer(oauth, new File(dir, "drive"));
        oneDrive = new OneDriveServer(oauth, new File(dir, "onedrive"));
        hosts.put("api.backup.example", backup::handle);
        hosts.put("api.dropboxapi.com", dropbox::handle);
        hosts.put("content.dropboxapi.com", dropbox::handle);
        hosts.put("www.googleapis.com", drive::handle);
        hosts.put("graph.microsoft.com", oneDrive::handle);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        http.createContext("/", this::route);
        http.setExecutor(pool);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts a server on a free local port and points the system property stubs.server at it. */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        System.setProperty("stubs.server", s.url);
        return s;
    }

    /** Stops the server, clears stubs.server if it still points here, and deletes the stored files. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (url.equals(System.getProperty("stubs.server"))) System.clearProperty("stubs.server");
        delete(dir);
    }

    /** The base URL, e.g. http://127.0.0.1:40123. */
    public String url() {
        return url;
    }

    public OAuthServer oauth() {
        return oauth;
    }

    public BackupService backupService() {
        return backup;
    }

    public DropboxServer dropbox() {
        return dropbox;
    }

    public DriveServer drive() {
        return drive;
    }

    public OneDriveServer oneDrive() {
        return oneDrive;
    }

    private void route(HttpExchange ex) {
        Call c = null;
        try {
            c = new Call(ex);
            Handler h = oauth.handles(c) ? oauth::handle : hosts.get(c.host);
            if (h == null) throw new Call.Reply(404, "text/plain", "No stand-in for host " + c.host);
            h.handle(c);
        } catch (Call.Reply r) {
            answer(c, r.code, r.type, r.body);
        } catch (JSONException | IllegalArgumentException e) {
            answer(c, 400, "text/plain", "Bad request: " + e.getMessage());
        } catch (Throwable e) {
            e.printStackTrace();
            answer(c, 500, "text/plain", "Stand-in server error: " + e);
        } finally {
            ex.close();
        }
    }

    private static void answer(Call c, int code, String type, String body) {
        try {
            if (c != null && !c.answered) c.send(code, type, body);
        } catch (IOException ignored) {
            // the client has gone
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
