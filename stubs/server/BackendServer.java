// Stand-in for the app's backend (media, update and collector hosts), which can't be had here.
// It answers every request from the files of a data folder: a request with a do= action
// (json.php?do=Area.Action, accounts.php?do=...) gets <data>/<Area.Action>.json, any other request
// the file at its path (<data>/<path>, or <data>/<path>.json). POSTs are answered the same way.
// "{{server}}" in a JSON file becomes this server's own address, so links in the data lead back
// here. A "Range: bytes=N-" request for a file gets its tail (206). The HTTP work is okhttp's
// MockWebServer; the app is pointed here through AppConfig.SERVER_PROPERTY.
package server;

import com.gartatia.videomanager.AppConfig;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class BackendServer extends Dispatcher {

    public static final String DEFAULT_DATA = "stubs/server/data";

    private static BackendServer running;

    private final File dataDir;
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    private BackendServer(File dataDir) {
        this.dataDir = dataDir;
        server.setDispatcher(this);
    }

    /**
     * Starts the server on a free localhost port with its data folder (DEFAULT_DATA when null), once per
     * JVM, and points the app's hosts at it. A later call returns the running server.
     */
    public static synchronized BackendServer start(String dataDir) throws IOException {
        if (running == null) {
            BackendServer backend = new BackendServer(new File(dataDir == null ? DEFAULT_DATA : dataDir));
            backend.server.start();
            System.setProperty(AppConfig.SERVER_PROPERTY, backend.url());
            running = backend;
        }
        return running;
    }

    /** This server's address, ending with '/'. */
    public String url() {
        return server.url("/").toString();
    }

    /** The next request the server has answered (blocks until there is one). */
    public RecordedRequest takeRequest() throws InterruptedException {
        return server.takeRequest();
    }

    /**
     * Answers the do= action from <data>/<dataName>.json until called again; a null dataName goes back
     * to <data>/<action>.json.
     */
    public void answer(String action, String dataName) {
        if (dataName == null) {
            answers.remove(action);
        } else {
            answers.put(action, dataName);
        }
    }

    /**
     * Forgets the requests recorded so far and the answers set with answer(), so a test sees only its own
     * requests and the data folder's answers.
     */
    public void reset() throws InterruptedException {
        answers.clear();
        while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
        }
    }

    /** The next request the server has answered, or null when none comes within the timeout. */
    public RecordedRequest takeRequest(long timeout, TimeUnit unit) throws InterruptedException {
        return server.takeRequest(timeout, unit);
    }

    /** The next request for this do= action, skipping the others; fails after 10 s without one. */
    public RecordedRequest nextRequest(String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        RecordedRequest request;
        while ((request = server.takeRequest(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
            if (action.equals(request.getRequestUrl().queryParameter("do"))) {
                return request;
            }
        }
        throw new IllegalStateException("no " + action + " request in 10 s");
    }

    public int getRequestCount() {
        return server.getRequestCount();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String action = url.queryParameter("do");
        String path = url.encodedPath().substring(1);
        File file = action != null ? new File(dataDir, answers.getOrDefault(action, action) + ".json") : new File(dataDir, path);
        if (action == null && !file.isFile()) {
            file = new File(dataDir, path + ".json");
        }
        if (!file.isFile()) {
            return new MockResponse().setResponseCode(HttpURLConnection.HTTP_NOT_FOUND);
        }
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".json")) {
                String json = new String(bytes, StandardCharsets.UTF_8).replace("{{server}}", url());
                return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(json);
            }
            return fileResponse(bytes, request.getHeader("Range"));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
    }

    private static MockResponse fileResponse(byte[] bytes, String range) {
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-'));
            from = Math.min(Integer.parseInt(start), bytes.length);
        }
        Buffer body = new Buffer().write(bytes, from, bytes.length - from);
        MockResponse response = new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(body);
        if (from > 0) {
            response.setResponseCode(HttpURLConnection.HTTP_PARTIAL)
                    .setHeader("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        return response;
    }
}
