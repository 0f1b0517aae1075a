package flyoa.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's OA server (its PHP scripts can't be had): a small HTTP server on
 * 127.0.0.1 that answers each script the app calls, written from the app's callers. Its data is
 * loaded from stubs/server/seed.json and kept in memory; what the app adds is kept while it runs.
 * Start alone: java ... flyoa.server.OAServer [port] (see README).
 */
public class OAServer {
    /** A script: its answer to one request. */
    public interface Script {
        Object run(Request request) throws Exception;
    }

    /** Thrown for a request whose Token is missing or unknown: the answer is Result -1. */
    public static class BadToken extends Exception {
    }

    /** Thrown to refuse a request: Result 0 with the message. */
    public static class Refusal extends Exception {
        public Refusal(String message) {
            super(message);
        }
    }

    public static String seedPath = "stubs/server/seed.json";
    private static OAServer running = null;
    private static Closeable runningStop = null;

    public JSONObject data;
    public final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Map<String, Script> scripts = new HashMap<String, Script>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private HttpServer httpServer;

    /**
     * The server on that port, started once. Robolectric loads the classes anew for each kind of
     * test sandbox: a server that another loader started is stopped first, and started again when
     * its loader's tests come back (the JVM's properties, shared by all loaders, hold the stop of
     * the one that runs).
     */
    public static synchronized OAServer start(int port) throws Exception {
        if (running == null || System.getProperties().get("flyoa.server.stop") != runningStop) {
            Object other = System.getProperties().get("flyoa.server.stop");
            if (other instanceof Closeable) {
                ((Closeable) other).close();
            }
            OAServer server = new OAServer();
            server.httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            server.httpServer.createContext("/", server::handle);
            server.httpServer.setExecutor(Executors.newFixedThreadPool(8));
            server.httpServer.start();
            runningStop = () -> server.httpServer.stop(0);
            System.getProperties().put("flyoa.server.stop", runningStop);
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("OA server stand-in on http://127.0.0.1:" + port + "/");
    }

    public OAServer() throws Exception {
        reset();
        UserScripts.register(this);
        ArticleScripts.register(this);
        ProcessScripts.register(this);
        ProcessRowScripts.register(this);
        DealScripts.register(this);
        ChartScripts.register(this);
        CommentScripts.register(this);
        ContactbookScripts.register(this);
        WeiboScripts.register(this);
        SignScripts.register(this);
    }

    /** Back to the seed: everything added and every login is forgotten. */
    public synchronized void reset() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        tokens.clear();
        uploads.clear();
    }

    public void add(String scriptPath, Script script) {
        scripts.put(scriptPath, script);
    }

    private void handle(HttpExchange exchange) {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath().substring(1);
            byte[] upload;
            synchronized (this) {
                upload = uploads.get(path);
            }
            if (upload != null) {
                send(exchange, 200, "image/jpeg", upload);
                return;
            }
            Script script = scripts.get(path);
            if (script == null) {
                send(exchange, 404, "text/plain", "no such script".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = new Request(this);
            request.parse(uri.getRawQuery());
            if (exchange.getRequestMethod().equals("POST")) {
                InputStream body = exchange.getRequestBody();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                body.transferTo(bytes);
                request.parse(bytes.toString(StandardCharsets.UTF_8));
            }
            Object answer;
            try {
                synchronized (this) {
                    answer = script.run(request);
                }
            } catch (BadToken e) {
                answer = new JSONObject().put("Result", -1).put("Message", "请重新登录！");
            } catch (Refusal e) {
                answer = new JSONObject().put("Result", 0).put("Message", e.getMessage());
            }
            boolean html = !(answer instanceof JSONObject);
            send(exchange, 200, html ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                    answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Keeps a base64 picture and answers the path it is served under. */
    public String keepUpload(String base64) {
        String path = "upload/" + (uploads.size() + 1) + ".jpg";
        uploads.put(path, Base64.getMimeDecoder().decode(base64));
        return path;
    }

    public String newToken(int userID) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userID);
        return token;
    }

    /** The next free ID of a table. */
    public int nextID(JSONArray rows) throws Exception {
        int id = 0;
        for (int i = 0; i < rows.length(); i++) {
            id = Math.max(id, rows.getJSONObject(i).getInt("ID"));
        }
        return id + 1;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** All the rows as one page, for the lists that are answered whole. */
    public static JSONObject whole(JSONArray rows) throws Exception {
        return done().put("ResultArr", rows).put("PageArr", new JSONObject().put("ThisPage", 1)
                .put("TotalPage", 1).put("PageSize", rows.length()).put("RecordCount", rows.length()));
    }

    public static JSONObject done() throws Exception {
        return new JSONObject().put("Result", 1);
    }

    /** One request: its parameters, and the user its Token names. */
    public static class Request {
        private final OAServer server;
        public final Map<String, String> params = new HashMap<String, String>();

        Request(OAServer server) {
            this.server = server;
        }

        void parse(String text) throws Exception {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        public int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The seed row of the user whose Token this request carries. */
        public JSONObject user() throws Exception {
            Integer userID = server.tokens.get(get("Token"));
            if (userID == null) {
                throw new BadToken();
            }
            return server.find("Users", userID);
        }

        /** The rows of one page (Page, 1-based, and PageSize as sent) as ResultArr and PageArr. */
        public JSONObject page(JSONArray rows) throws Exception {
            int pageSize = Math.max(1, getInt("PageSize", 10));
            int totalPage = Math.max(1, (rows.length() + pageSize - 1) / pageSize);
            int thisPage = Math.min(Math.max(1, getInt("Page", 1)), totalPage);
            JSONArray pageRows = new JSONArray();
            for (int i = (thisPage - 1) * pageSize; i < Math.min(rows.length(), thisPage * pageSize); i++) {
                pageRows.put(rows.get(i));
            }
            JSONObject pageArr = new JSONObject().put("ThisPage", thisPage).put("TotalPage", totalPage)
                    .put("PageSize", pageSize).put("RecordCount", rows.length());
            return done().put("ResultArr", pageRows).put("PageArr", pageArr);
        }
    }

    /** The row of a table with that ID, or null. */
    public JSONObject find(String table, int id) throws Exception {
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("ID") == id) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }
}
