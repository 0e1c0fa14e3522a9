// Stand-in of the product's REST server for local runs and tests (the real server cannot be had).
// Plain JDK HTTP server on 127.0.0.1 serving every endpoint the client library calls, under
// /api/2/..., with the state in memory (see Store). Derived from the client's own calls alone.
package com.dravanix.stub.server;

import com.dravanix.client.rest.call.AuthenticateApiCall;
import com.dravanix.dto.rest.wrapper.AccessDescriptorRESTWrapper;
import com.dravanix.dto.rest.wrapper.ErrorRESTWrapper;
import com.dravanix.dto.rest.wrapper.FileRESTWrapper;
import com.dravanix.dto.rest.wrapper.FolderRESTWrapper;
import com.dravanix.dto.rest.wrapper.MailRESTWrapper;
import com.dravanix.dto.rest.wrapper.PrivateKeyRESTWrapper;
import com.dravanix.dto.rest.wrapper.PublicKeyRESTWrapper;
import com.dravanix.dto.rest.wrapper.SegmentRESTWrapper;
import com.dravanix.dto.rest.wrapper.UserRESTWrapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start standalone with {@code --port N} (0 = a free port, printed), {@code --outbox FILE}
 * (appends one JSON line per message), {@code --link-base URL} (scheme and host of the links in
 * the outbox; default https://company.example) and {@code --quota BYTES}; or in process with
 * {@link #start(int)}. Stand-in-only endpoints: GET /stub/outbox and
 * POST /stub/stages/{platform}/{version}/{stage}.
 */
public class StubServer {

    private static final String JSON_TYPE = "application/json; charset=UTF-8";
    private static final String STAGES_PATH = "/secure-e-mail/apps/stages.json";
    /** The host of the app's assets/stages.json and of its deep-link intent filter. */
    private static final String DEFAULT_LINK_BASE = "https://company.example";

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Store store;
    private final boolean log;

    private StubServer(int port, File outboxFile, String linkBase, boolean log) throws IOException {
        this.log = log;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        store = new Store(outboxFile, linkBase != null ? linkBase : DEFAULT_LINK_BASE);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return start(port, null, null);
    }

    /**
     * @param outboxFile where each outbox message is appended as a JSON line, or null
     * @param linkBase scheme and host of the deep links, or null for https://company.example
     */
    public static StubServer start(int port, File outboxFile, String linkBase) throws IOException {
        return new StubServer(port, outboxFile, linkBase, false);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base URL for the client (no trailing slash). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public List<OutboxMessage> getOutbox() {
        return store.getOutbox();
    }

    /** The storage quota of every user, in bytes. */
    public void setQuota(long bytes) {
        store.setQuota(bytes);
    }

    /** E.g. setAppStage("ANDROID", "30", "OBSOLETE"); versions not set are PRODUCTION. */
    public void setAppStage(String platform, String version, String stage) {
        store.setAppStage(platform, version, stage);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = 0;
        File outboxFile = null;
        String linkBase = null;
        Long quota = null;
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            switch (args[i]) {
                case "--port":
                    port = Integer.parseInt(value);
                    break;
                case "--outbox":
                    outboxFile = new File(value);
                    break;
                case "--link-base":
                    linkBase = value;
                    break;
                case "--quota":
                    quota = Long.parseLong(value);
                    break;
                default:
                    System.err.println("usage: StubServer [--port N] [--outbox FILE] [--link-base URL] [--quota BYTES]");
                    System.exit(2);
            }
            i++;
        }
        StubServer server = new StubServer(port, outboxFile, linkBase, true);
        if (quota != null) {
            server.setQuota(quota);
        }
        System.out.println("REST server stand-in listening on " + server.getBaseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = JSON_TYPE;
        byte[] body;
        try {
            Object result = route(exchange, method, path);
            if (result == null) {
                status = 204;
                body = null;
            } else if (result instanceof byte[]) {
                type = "application/octet-stream";
                body = (byte[]) result;
            } else {
                body = Store.JSON.writeValueAsBytes(result);
            }
        } catch (Store.StubException e) {
            status = e.status;
            body = Store.JSON.writeValueAsBytes(Store.errorBody(path, e.error, e.metadata));
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = Store.JSON.writeValueAsBytes(Store.errorBody(path, e.getClass().getName(), null));
        }
        if (log) {
            System.out.println(method + " " + path + " -> " + status);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private Object route(HttpExchange ex, String method, String path) throws IOException {
        // GET {base}/api/ comes from a fresh client before any other call.
        if (method.equals("GET") && (path.equals("/api/") || path.equals("/api"))) {
            return store.serverInformation();
        }
        if (method.equals("GET") && path.equals(STAGES_PATH)) {
            return store.appStages();
        }
        String[] p = path.substring(1).split("/");
        if (p[0].equals("stub")) {
            return routeStub(method, Arrays.copyOfRange(p, 1, p.length));
        }
        if (p.length < 3 || !p[0].equals("api") || !p[1].equals("2")) {
            throw Store.notFound("no endpoint " + method + " " + path);
        }
        return routeApi(ex, method, Arrays.copyOfRange(p, 2, p.length));
    }

    private Object routeStub(String m, String[] p) {
        if (is(m, p, "GET", "outbox")) {
            return store.getOutbox();
        }
        if (is(m, p, "POST", "stages", "*", "*", "*")) {
            store.setAppStage(p[1], p[2], p[3]);
            return store.appStages();
        }
        throw Store.notFound("no stand-in control " + m + " /stub/" + String.join("/", p));
    }

    /** p is the path below /api/2/. The store answers 401 to session calls without a valid X-CSRF-TOKEN. */
    private Object routeApi(HttpExchange ex, String m, String[] p) throws IOException {
        String s = ex.getRequestHeaders().getFirst(AuthenticateApiCall.ANTI_CSRF_TOKEN_HEADER);

        // without a session
        if (is(m, p, "POST", "authenticate")) {
            String token = store.authenticate(ex.getRequestHeaders().getFirst(AuthenticateApiCall.AUTHORIZATION_HEADER));
            ex.getResponseHeaders().set(AuthenticateApiCall.SET_ANTI_CSRF_TOKEN_HEADER, token);
            return new ErrorRESTWrapper();
        }
        if (is(m, p, "GET", "user", "salt", "email", "*")) {
            return store.salt(p[3]);
        }
        if (is(m, p, "POST", "user")) {
            return store.createUser(read(ex, UserRESTWrapper.class));
        }
        if (is(m, p, "POST", "user", "email", "verify", "*")) {
            String token = store.verifyEmail(p[3]);
            ex.getResponseHeaders().set(AuthenticateApiCall.SET_ANTI_CSRF_TOKEN_HEADER, token);
            return store.getUser(token);
        }
        if (is(m, p, "GET", "config", "profile")) {
            return store.configProfile();
        }
        if (is(m, p, "GET", "debug", "user", "token", "*")) {
            return store.debugToken(p[3]);
        }
        if (is(m, p, "POST", "wizard")) {
            return store.setupServer();
        }

        // user
        if (is(m, p, "GET", "user")) {
            return store.getUser(s);
        }
        if (is(m, p, "PUT", "user")) {
            return store.updateUser(s, read(ex, UserRESTWrapper.class));
        }
        if (is(m, p, "POST", "user", "phone", "token", "send")) {
            return store.sendPhoneToken(s);
        }
        if (is(m, p, "POST", "user", "phone", "verify", "*")) {
            return store.verifyPhone(s, p[3]);
        }
        if (is(m, p, "POST", "user", "invite")) {
            return store.invite(s, read(ex, UserRESTWrapper.class));
        }
        if (is(m, p, "GET", "user", "storage")) {
            return store.storage(s);
        }
        if (is(m, p, "DELETE", "user", "storage")) {
            return store.deleteStorage(s, null);
        }
        if (is(m, p, "GET", "user", "storage", "older", "*")) {
            return store.storageOlder(s, number(p[3]));
        }
        if (is(m, p, "DELETE", "user", "storage", "older", "*")) {
            return store.deleteStorage(s, number(p[3]));
        }

        // keys and access descriptors
        if (is(m, p, "GET", "key", "private")) {
            return store.getPrivateKey(s);
        }
        if (is(m, p, "POST", "key", "private")) {
            return store.postPrivateKey(s, read(ex, PrivateKeyRESTWrapper.class));
        }
        if (is(m, p, "GET", "key", "public")) {
            return store.getPublicKey(s);
        }
        if (is(m, p, "POST", "key", "public")) {
            return store.postPublicKey(s, read(ex, PublicKeyRESTWrapper.class));
        }
        if (is(m, p, "GET", "key", "public", "email", "*")) {
            return store.publicKeyByEmail(s, p[3]);
        }
        if (is(m, p, "GET", "key", "public", "uuid", "*")) {
            return store.publicKeyByUser(s, p[3]);
        }
        if (is(m, p, "GET", "key", "access", "*")) {
            // KeyAccessGetApiCall reads a body: an empty one when the owner holds no grant yet.
            Object access = store.getAccess(s, p[2]);
            return access == null ? new byte[0] : access;
        }
        if (is(m, p, "GET", "key", "access", "*", "*")) {
            return store.findAccess(s, p[2], p[3]);
        }
        if (is(m, p, "POST", "key", "access", "*", "*")) {
            return store.grantAccess(s, p[2], p[3], read(ex, AccessDescriptorRESTWrapper.class));
        }

        // mails
        if (is(m, p, "POST", "mail")) {
            return store.createMail(s, read(ex, MailRESTWrapper.class));
        }
        if (is(m, p, "GET", "mail", "*")) {
            return store.getMail(s, p[1]);
        }
        if (is(m, p, "DELETE", "mail", "*")) {
            // MailDeleteApiCall accepts 204 only.
            store.deleteMail(s, p[1]);
            return null;
        }
        if (is(m, p, "POST", "mail", "*", "send")) {
            return store.sendMail(s, p[1]);
        }

        // folders
        if (is(m, p, "GET", "folder")) {
            return store.folderList(s);
        }
        if (is(m, p, "POST", "folder")) {
            return store.createFolder(s, null, read(ex, FolderRESTWrapper.class));
        }
        if (is(m, p, "GET", "folder", "*")) {
            return store.getFolder(s, p[1]);
        }
        if (is(m, p, "POST", "folder", "*")) {
            return store.createFolder(s, p[1], read(ex, FolderRESTWrapper.class));
        }
        if (is(m, p, "GET", "folder", "*", "children")) {
            return store.folderChildren(s, p[1]);
        }
        if (is(m, p, "GET", "folder", "*", "member")) {
            return store.folderMembers(s, p[1]);
        }
        if (is(m, p, "POST", "folder", "*", "file")) {
            return store.registerFile(s, p[1], read(ex, FileRESTWrapper.class));
        }

        // files (upload/commit before upload/{index})
        if (is(m, p, "GET", "file", "*")) {
            return store.getFile(s, p[1]);
        }
        if (is(m, p, "POST", "file", "*", "copy", "*")) {
            return store.copyFile(s, p[1], p[3]);
        }
        if (is(m, p, "POST", "file", "*", "upload", "commit")) {
            return store.commitFile(s, p[1]);
        }
        if (is(m, p, "POST", "file", "*", "upload", "*")) {
            store.uploadSegment(s, p[1], index(p[3]), filesPart(ex));
            return new ErrorRESTWrapper();
        }
        if (is(m, p, "POST", "file", "*", "upload", "*", "commit")) {
            store.commitSegment(s, p[1], index(p[3]), read(ex, SegmentRESTWrapper.class));
            return new ErrorRESTWrapper();
        }
        if (is(m, p, "GET", "file", "*", "download", "*")) {
            return store.downloadSegment(s, p[1], index(p[3]));
        }
        throw Store.notFound("no endpoint " + m + " /api/2/" + String.join("/", p));
    }

    /** True if the method matches and the path has the shape's segments, "*" standing for any one. */
    private static boolean is(String method, String[] path, String wantedMethod, String... shape) {
        if (!method.equals(wantedMethod) || path.length != shape.length) {
            return false;
        }
        for (int i = 0; i < shape.length; i++) {
            if (path[i].isEmpty() || !(shape[i].equals("*") || shape[i].equals(path[i]))) {
                return false;
            }
        }
        return true;
    }

    private static long number(String segment) {
        try {
            return Long.parseLong(segment);
        } catch (NumberFormatException e) {
            throw Store.bad("not a number: " + segment);
        }
    }

    private static int index(String segment) {
        try {
            return Integer.parseInt(segment);
        } catch (NumberFormatException e) {
            throw Store.bad("not a segment index: " + segment);
        }
    }

    /** The body is UTF-8 JSON. */
    private static <T> T read(HttpExchange ex, Class<T> type) {
        try {
            return Store.JSON.readValue(ex.getRequestBody(), type);
        } catch (IOException e) {
            throw Store.bad("unreadable JSON body: " + e.getMessage());
        }
    }

    /** The bytes of the multipart part named "files" (httpmime MultipartEntity, one FileBody), or null. */
    private static byte[] filesPart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw Store.bad("multipart/form-data body expected");
        }
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, headerEnd, start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + headerEnd.length);
            if (next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"files\"")) {
                return Arrays.copyOfRange(body, headersEnd + headerEnd.length, next);
            }
            start = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
