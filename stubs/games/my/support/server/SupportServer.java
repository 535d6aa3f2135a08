// Stand-in for the support server and its Centrifugo websocket, on this machine (loopback, port 0
// or the one given). Its address, baseUrl(), is what MGSupportParams.host is set to.
// - signIn(user): the support's sign-in, as the game-services server asks for it: a fresh widget code
//   and request and centrifuge tokens for the user; only these are accepted, each for its user.
// - GET /api/auth?code&redirect: the widget signed in by a code it issued (302 to the page), each
//   code once; 401 for any other.
// - GET /api/v1/tickets/unread?project_id&user_id with "Authorization: Bearer <request token>":
//   {"unread": the user's count, "channel": "support#<user>", "url": this server's websocket};
//   400 without a user, 401 without a request token issued for that user.
// - GET /connection/websocket: the websocket handshake (RFC 6455), then Centrifugo's JSON commands:
//   connect (a centrifuge token it issued, else closed with 3500) and subscribe (the token's user's
//   channel only); pings are answered.
// The support agents' side is setUnread: it stores a user's count and pushes it to the user's
// channel; expireConnections closes every websocket with Centrifugo's "expired" code.
package games.my.support.server;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SupportServer implements AutoCloseable {

    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket server;
    private final Map<String, Integer> unread = new ConcurrentHashMap<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    /** Issued widget codes, request tokens and centrifuge tokens, each to its user. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> requestTokens = new ConcurrentHashMap<>();
    private final Map<String, String> centrifugeTokens = new ConcurrentHashMap<>();

    public SupportServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "SupportServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    /** A fresh code and tokens for the user: {"code", "token": {"request", "centrifuge"}}. */
    public JSONObject signIn(String userId) throws JSONException {
        String code = UUID.randomUUID().toString();
        String request = UUID.randomUUID().toString();
        String centrifuge = UUID.randomUUID().toString();
        codes.put(code, userId);
        requestTokens.put(request, userId);
        centrifugeTokens.put(centrifuge, userId);
        return new JSONObject().put("code", code)
                .put("token", new JSONObject().put("request", request).put("centrifuge", centrifuge));
    }

    public void setUnread(String userId, int count) throws IOException {
        unread.put(userId, count);
        String channel = channelOf(userId);
        for (Connection c : connections) {
            if (c.channels.contains(channel)) {
                c.sendText("{\"push\":{\"channel\":" + JSONObject.quote(channel)
                        + ",\"pub\":{\"data\":{\"unread\":" + count + "}}}}");
            }
        }
    }

    /** Websockets subscribed to the user's channel now. */
    public int subscriberCount(String userId) {
        int n = 0;
        for (Connection c : connections) {
            if (c.channels.contains(channelOf(userId))) n++;
        }
        return n;
    }

    public void expireConnections() throws IOException {
        for (Connection c : connections) {
            c.close(3005, "expired");
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Connection c : connections) {
            c.socket.close();
        }
    }

    private static String channelOf(String userId) {
        return "support#" + userId;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "SupportServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            Uri uri = Uri.parse("http://local" + requestLine.split(" ")[1]);
            if ("/connection/websocket".equals(uri.getPath()) && "websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                new Connection(s, headers.get("sec-websocket-key")).run();
            } else if ("/api/auth".equals(uri.getPath())) {
                String user = codes.remove(String.valueOf(uri.getQueryParameter("code")));
                if (user == null) {
                    respond(s.getOutputStream(), 401, "{\"error\":\"unknown code\"}");
                } else {
                    s.getOutputStream().write(("HTTP/1.1 302 Found\r\nLocation: " + uri.getQueryParameter("redirect")
                            + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                }
            } else if ("/api/v1/tickets/unread".equals(uri.getPath())) {
                unreadCount(s.getOutputStream(), uri, headers);
            } else {
                respond(s.getOutputStream(), 404, "{\"error\":\"not found\"}");
            }
        } catch (IOException | JSONException | RuntimeException ignored) {
            // The client went away or sent something this stand-in doesn't speak.
        }
    }

    private void unreadCount(OutputStream out, Uri uri, Map<String, String> headers) throws IOException {
        String auth = String.valueOf(headers.get("authorization"));
        String userId = uri.getQueryParameter("user_id");
        if (userId == null || userId.isEmpty()) {
            respond(out, 400, "{\"error\":\"user_id is required\"}");
        } else if (!auth.startsWith("Bearer ") || !userId.equals(requestTokens.get(auth.substring("Bearer ".length())))) {
            respond(out, 401, "{\"error\":\"unauthorized\"}");
        } else {
            Integer count = unread.get(userId);
            String ws = "ws://" + headers.get("host") + "/connection/websocket";
            respond(out, 200, "{\"unread\":" + (count == null ? 0 : count) + ",\"channel\":"
                    + JSONObject.quote(channelOf(userId)) + ",\"url\":" + JSONObject.quote(ws) + "}");
        }
    }

    private static void respond(OutputStream out, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + code + " " + (code == 200 ? "OK" : "Error") + "\r\n"
                + "Content-Type: application/json; charset=utf-8\r\n"
                + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b == -1) throw new IOException("Connection closed");
            if (b != '\r') line.write(b);
        }
        return line.toString("ISO-8859-1");
    }

    /** One websocket: Centrifugo's connect and subscribe commands, pings and close. */
    private final class Connection {
        final Socket socket;
        final String key;
        final List<String> channels = new CopyOnWriteArrayList<>();
        volatile String userId;

        Connection(Socket socket, String key) {
            this.socket = socket;
            this.key = key;
        }

        void run() throws IOException, JSONException {
            String accept;
            try {
                byte[] sha1 = MessageDigest.getInstance("SHA-1").digest((key + WS_GUID).getBytes(StandardCharsets.US_ASCII));
                accept = Base64.encodeToString(sha1, Base64.NO_WRAP);
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            connections.add(this);
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int opcode = in.readUnsignedByte() & 0x0F;
                    int b1 = in.readUnsignedByte();
                    long length = b1 & 0x7F;
                    if (length == 126) length = in.readUnsignedShort();
                    else if (length == 127) length = in.readLong();
                    byte[] mask = new byte[4];
                    if ((b1 & 0x80) != 0) in.readFully(mask);
                    byte[] payload = new byte[(int) length];
                    in.readFully(payload);
                    for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                    if (opcode == 0x8) {
                        close(1000, "");
                        return;
                    } else if (opcode == 0x9) {
                        send(0xA, payload);
                    } else if (opcode == 0x1) {
                        command(new JSONObject(new String(payload, StandardCharsets.UTF_8)));
                    }
                }
            } finally {
                connections.remove(this);
            }
        }

        void command(JSONObject command) throws IOException, JSONException {
            int id = command.optInt("id");
            if (command.has("connect")) {
                userId = centrifugeTokens.get(command.getJSONObject("connect").optString("token"));
                if (userId == null) {
                    close(3500, "invalid token");
                } else {
                    sendText("{\"id\":" + id + ",\"connect\":{\"client\":\"" + UUID.randomUUID() + "\"}}");
                }
            } else if (command.has("subscribe") && userId != null
                    && channelOf(userId).equals(command.getJSONObject("subscribe").getString("channel"))) {
                channels.add(command.getJSONObject("subscribe").getString("channel"));
                sendText("{\"id\":" + id + ",\"subscribe\":{}}");
            } else {
                sendText("{\"id\":" + id + ",\"error\":{\"code\":107,\"message\":\"bad request\"}}");
            }
        }

        void sendText(String text) throws IOException {
            send(0x1, text.getBytes(StandardCharsets.UTF_8));
        }

        void close(int code, String reason) throws IOException {
            byte[] r = reason.getBytes(StandardCharsets.UTF_8);
            byte[] payload = new byte[2 + r.length];
            payload[0] = (byte) (code >> 8);
            payload[1] = (byte) code;
            System.arraycopy(r, 0, payload, 2, r.length);
            send(0x8, payload);
            socket.close();
        }

        synchronized void send(int opcode, byte[] payload) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length);
            }
            out.write(payload);
            out.flush();
        }
    }
}
