/*
 * Stand-in for the union SDK's gateway server (not the real one): a small working replacement, JDK only,
 * listening on 127.0.0.1. It checks every request's head_data sign
 * (md5(sorted key=value body joined with & + md5(time + app key))) and refuses a wrong one with 403, then
 * answers {"state":1,"msg":..,"data":{..}} computed from the request and its own in-memory state.
 *
 * Start: java stubs/gateway/GatewayStub.java [port, default 8099] [app key, default test-app-key]
 * Point the library at it with -Dany.gateway=http://127.0.0.1:<port>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class GatewayStub {
    // settings the activation hands out
    static final int ROLE = 1, STREAM = 1, INTERVAL = 3600, KF = 1;
    static final boolean SHOW_PAY = true;
    static final Map<String, Object> CONTACT = new LinkedHashMap<>();

    static {
        CONTACT.put("qq", "800012345");
        CONTACT.put("tel", "400-000-1234");
        CONTACT.put("email", "kefu@gateway.invalid");
        CONTACT.put("time", "9:00-18:00");
    }

    final String appKey;
    final int port;
    final List<Map<String, Object>> roles = new ArrayList<>(), streams = new ArrayList<>();
    final Map<String, String> uniqueIds = new TreeMap<>();
    final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();

    GatewayStub(int port, String appKey) {
        this.port = port;
        this.appKey = appKey;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        GatewayStub stub = new GatewayStub(port, args.length > 1 ? args[1] : "test-app-key");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("gateway stub on http://127.0.0.1:" + port);
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String rawHead = ex.getRequestHeaders().getFirst("head_data");
        Map<String, Object> data = new LinkedHashMap<>();
        int code = 200;
        String state = "1", msg = "ok";
        try {
            Map<String, Object> req = body.isEmpty() ? new TreeMap<>() : asMap(new Json(body).value());
            Map<String, Object> head = asMap(new Json(new String(rawHead.getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8)).value());
            String expected = md5(join(req) + md5(head.get("time") + appKey));
            if (!expected.equals(String.valueOf(head.get("sign")))) {
                code = 403;
                state = "0";
                msg = "签名错误";
            } else {
                msg = answer(ex.getRequestURI().getPath(), req, head, data);
                if (msg == null) {
                    code = 404;
                    state = "0";
                    msg = "not found";
                }
            }
        } catch (RuntimeException e) {
            code = 400;
            state = "0";
            msg = "bad request: " + e.getMessage();
        }
        System.out.println(ex.getRequestURI().getPath() + " -> " + code + " " + msg);
        byte[] out = ("{\"state\":" + state + ",\"msg\":" + toJson(msg) + ",\"data\":" + toJson(data) + "}")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Fills data for the path and returns the message, or null for an unknown path. */
    String answer(String path, Map<String, Object> req, Map<String, Object> head, Map<String, Object> data) {
        long now = System.currentTimeMillis() / 1000;
        switch (path) {
            case "/app/active":
                data.put("role", ROLE);
                data.put("stream", STREAM);
                data.put("interval", INTERVAL);
                data.put("kf", KF);
                data.put("contact", CONTACT);
                return "激活成功";
            case "/game/role":
            case "/game/stream":
                (path.equals("/game/role") ? roles : streams).add(req);
                data.put("now", now);
                return "已记录";
            case "/account/login":
            case "/trade/init":
                data.put("by", SHOW_PAY);
                return "ok";
            case "/account/token": {
                String user = head.get("juniorid") + ":" + req.get("uid");
                String uniqueId = uniqueIds.computeIfAbsent(user, u -> "U" + (100000 + uniqueIds.size()));
                data.put("unique_id", uniqueId);
                data.put("access_token", UUID.randomUUID().toString().replace("-", ""));
                return "ok";
            }
            case "/trade/place": {
                long fee = Long.parseLong(String.valueOf(req.get("total_fee")));
                String orderNo = String.format("AN%d%04d", now, orders.size() + 1);
                Map<String, Object> order = new LinkedHashMap<>(req);
                order.put("paid", false);
                orders.put(orderNo, order);
                data.put("order_no", orderNo);
                data.put("total_fee", String.valueOf(fee));
                data.put("coin", fee / 10);
                data.put("extra", String.valueOf(req.get("out_trade_no")));
                data.put("data", "http://127.0.0.1:" + port + "/pay/" + orderNo);
                return "下单成功";
            }
            case "/trade/midas": {
                Map<String, Object> order = orders.get(String.valueOf(req.get("order_no")));
                if (order == null) {
                    throw new IllegalArgumentException("no order " + req.get("order_no"));
                }
                order.put("paid", true);
                data.put("order_no", req.get("order_no"));
                return "扣款成功";
            }
            default:
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        if (!(o instanceof Map)) {
            throw new IllegalArgumentException("not a JSON object");
        }
        return (Map<String, Object>) o;
    }

    /** Sorted entries as key=value joined with & (values as the client's toString writes them). */
    static String join(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<>(map).entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String toJson(Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean || o instanceof Json.Num) {
            return String.valueOf(o);
        }
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(toJson(String.valueOf(e.getKey()))).append(':')
                        .append(toJson(e.getValue()));
            }
            return sb.append('}').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : String.valueOf(o).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** A small JSON reader: objects, arrays, strings, numbers (kept as written), true/false/null. */
    static class Json {
        /** A number kept as its text, so the sign joins it as the client wrote it. */
        static class Num {
            final String text;

            Num(String text) {
                this.text = text;
            }

            @Override
            public String toString() {
                return text;
            }
        }

        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                do {
                    skip();
                    String key = (String) value();
                    skip();
                    expect(':');
                    map.put(key, value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') {
                    throw new IllegalArgumentException("bad object at " + i);
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                do {
                    list.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') {
                    throw new IllegalArgumentException("bad array at " + i);
                }
                return list;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                i++;
                while ((c = s.charAt(i++)) != '"') {
                    if (c == '\\') {
                        c = s.charAt(i++);
                        switch (c) {
                            case 'n': sb.append('\n'); break;
                            case 't': sb.append('\t'); break;
                            case 'r': sb.append('\r'); break;
                            case 'b': sb.append('\b'); break;
                            case 'f': sb.append('\f'); break;
                            case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                            default: sb.append(c);
                        }
                    } else {
                        sb.append(c);
                    }
                }
                return sb.toString();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            if (start == i) {
                throw new IllegalArgumentException("unexpected '" + c + "' at " + i);
            }
            return new Num(s.substring(start, i));
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected '" + c + "' at " + (i - 1));
            }
        }
    }
}
