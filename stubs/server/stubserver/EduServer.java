// Stand-in for the course platform's backend, which can't be had: a small working server written from
// what the app sends and reads (see README). Data lives in memory, seeded from stubs/server/data.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class EduServer {

    /** One endpoint: reads the request, answers with a body. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer http;
    public Data data;

    public EduServer() {
        reset();
        Account.register(this);
        Catalog.register(this);
        Courses.register(this);
        Learning.register(this);
        Community.register(this);
        Questions.register(this);
        Profile.register(this);
        Plans.register(this);
        Business.register(this);
        Files.register(this);
    }

    /** Serves GET and POST alike at /api/{name}. */
    public void api(String name, Handler handler) {
        handlers.put("/api/" + name, handler);
    }

    /** Serves every path under the prefix, e.g. "/checkout/course/". */
    public void prefix(String prefix, Handler handler) {
        handlers.put(prefix + "*", handler);
    }

    public synchronized void reset() {
        data = Data.seed();
    }

    public EduServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String path = exchange.getRequestURI().getPath();
            Handler handler = handlers.get(path);
            if (handler == null) {
                for (Map.Entry<String, Handler> e : handlers.entrySet()) {
                    String key = e.getKey();
                    if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))) handler = e.getValue();
                }
            }
            if (handler == null) {
                response = Response.error(404, "Not found: " + path);
            } else {
                Request request = new Request(exchange, this);
                synchronized (this) {
                    response = handler.handle(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /** A JSON answer, a page or a file. */
    public static class Response {
        public final int code;
        public final String contentType;
        public final byte[] body;

        public Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int code, JSONObject json) {
            return new Response(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** {status:true, result:…} */
        public static Response ok(Object result) throws Exception {
            return json(200, new JSONObject().put("status", true).put("result", result));
        }

        /** {status:false, errors:[message]} with the given HTTP code. */
        public static Response error(int code, String message) {
            try {
                return json(code, new JSONObject().put("status", false).put("errors", new org.json.JSONArray().put(message)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public static Response html(String page) {
            return new Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Starts the server on the given port (default 8080) until the process ends. */
    public static void main(String[] args) throws Exception {
        EduServer server = new EduServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server at " + server.url());
    }
}
